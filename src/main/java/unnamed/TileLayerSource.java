/*
 * Supplies the HTTP request for a tile layer; EMPTY returns null.
 */
package unnamed;

public interface TileLayerSource
{
  HttpRequest getLayer();

  TileLayerSource EMPTY = new TileLayerSource() {
    @Override
    public HttpRequest getLayer() { return null; }
  };
}
