/*
 * Converts between latitude/longitude, pixel coordinates on a square map, tile indices and base-4
 * quadkeys at a given zoom level. All methods read the shared static tileSize and
 * maximumZoomLevel, so setTileSize must run before any conversion whose result depends on the
 * size. Methods returning Point or GeoPoint fill the instance passed in, or a new one when null,
 * to avoid allocations.
 */
package unnamed;

import android.graphics.Point;

import org.osmdroid.util.GeoPoint;

public final class TileMath
{
  protected static int tileSize = 256;
  private static int maximumZoomLevel = 22;

  public static void setTileSize(int size)
  {
    // Caps the zoom so that tileSize shifted left by it still fits in a positive int: a size of
    // 256 gives log2 of 8, so 31 - 8 - 1 = 22, and 256 << 22 = 2^30.
    maximumZoomLevel = 31 - (int) (Math.log(size) / Math.log(2)) - 1;
    tileSize = size;
  }

  public static int getTileSize()
  {
    return tileSize;
  }

  public static int getMaximumZoomLevel()
  {
    return maximumZoomLevel;
  }

  private static double clamp(final double n, final double minValue, final double maxValue)
  {
    return Math.min(Math.max(n, minValue), maxValue);
  }

  public static int getMapSize(final int levelOfDetail)
  {
    // Levels above the maximum are capped, so a size of 256 at level 3 gives 2048 pixels, and
    // every level from 22 up gives the same size.
    return tileSize << (levelOfDetail >= maximumZoomLevel ? maximumZoomLevel : levelOfDetail);
  }

  public static double getGroundResolution(
          final double latitude,
          final int levelOfDetail)
  {
    // Divides the circumference at the clamped latitude by the map width in pixels. At latitude 0
    // and level 0, this is 2π·6378137/256 ≈ 156543.03.
    return Math.cos(clamp(latitude, -85.05112878, 85.05112878) * Math.PI / 180)
            * 2
            * Math.PI
            * 6378137
            / getMapSize(levelOfDetail);
  }

  public static double getMapScale(
          final double latitude,
          final int levelOfDetail,
          final int dpi)
  {
    // Multiplies by dpi and divides by 0.0254, the number of meters in an inch.
    return getGroundResolution(latitude, levelOfDetail)
            * dpi / 0.0254;
  }

  public static Point latLongToPixels(
          final double latitude,
          final double longitude,
          final int levelOfDetail,
          Point reuseInstance)
  {
    if (reuseInstance == null) reuseInstance = new Point();

    // Clipping input latitude and longitude to defined limits
    double lat = clamp(latitude, -85.05112878, 85.05112878);
    double lon = clamp(longitude, -180, 180);

    // Calculating relative pixel position (0~1)
    double x = (lon + 180) / 360;
    double sinLatitude = Math.sin(lat * Math.PI / 180);
    // This is the Mercator y value, which runs from 0 at the top latitude limit to 1 at the
    // bottom; latitude 0 gives log(1) = 0, so y = 0.5.
    double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

    // Transforming into pixel position
    int mapSize = getMapSize(levelOfDetail);
    // Adding 0.5 before the int cast rounds to the nearest pixel, and the clamp keeps the result
    // inside 0..mapSize-1. For example, longitude 0 at level 1 gives 0.5·512 + 0.5 = 256.5, which
    // becomes 256.
    reuseInstance.x = (int)clamp(x * mapSize + 0.5, 0, mapSize - 1);
    reuseInstance.y = (int)clamp(y * mapSize + 0.5, 0, mapSize - 1);

    return reuseInstance;
  }

  public static GeoPoint pixelsToLatLong(
          final int pixelX,
          final int pixelY,
          final int levelOfDetail,
          GeoPoint reuseInstance)
  {
    if (reuseInstance == null) reuseInstance = new GeoPoint(0, 0);

    double mapSize = getMapSize(levelOfDetail);
    double mapPositionX = (clamp(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
    double mapPositionY = 0.5 - (clamp(pixelY, 0, mapSize - 1) / mapSize);

    // Inverts the projection: pixel (256, 256) at level 1 gives positions of 0, atan(e^0) = π/4,
    // and 90 - 360·(π/4)/π = 0, so latitude and longitude are both 0.
    double latitude = 90 - 360 * Math.atan(Math.exp(-mapPositionY * 2 * Math.PI)) / Math.PI;
    double longitude = 360 * mapPositionX;

    reuseInstance.setLatitude(latitude);
    reuseInstance.setLongitude(longitude);

    return reuseInstance;
  }

  public static Point pixelsToTile(
          final int pixelX,
          final int pixelY,
          Point reuseInstance)
  {
    if (reuseInstance == null) reuseInstance = new Point();

    // Integer division, so pixel 300 falls in tile 1 when tiles are 256 pixels wide.
    reuseInstance.x = pixelX / tileSize;
    reuseInstance.y = pixelY / tileSize;

    return reuseInstance;
  }

  public static Point tileToPixels(
          final int tileX,
          final int tileY,
          Point reuseInstance)
  {
    if (reuseInstance == null) reuseInstance = new Point();

    reuseInstance.x = tileX * tileSize;
    reuseInstance.y = tileY * tileSize;

    return reuseInstance;
  }

  public static String tileToQuadKey(
          final int tileX,
          final int tileY,
          final int levelOfDetail)
  {
    StringBuilder quadKey = new StringBuilder();
    // Builds one digit per level, from the most significant bit down, where each digit is the x
    // bit plus twice the y bit. For tile (3,5) at level 3, the digits are '2', then '1', then '3',
    // giving "213". A level of 0 or below produces no digits.
    for (int i = levelOfDetail; i > 0; i--)
    {
      char digit = '0';
      int mask = 1 << (i - 1);
      if ((tileX & mask) != 0)
        digit++;
      if ((tileY & mask) != 0)
      {
        digit++;
        digit++;
      }
      quadKey.append(digit);
    }
    return quadKey.toString();
  }

  public static Point quadKeyToTile(
          final String quadKey,
          Point reuseInstance)
  {
    if (reuseInstance == null) reuseInstance = new Point();

    int tileX = 0;
    int tileY = 0;
    int levelOfDetail = quadKey.length();
    // Reverses tileToQuadKey, using the string length as the level. "213" sets bit 4 of y, bit 2
    // of x, then bit 1 of both, giving (3,5). Any character other than 0 to 3 throws.
    for (int i = levelOfDetail; i > 0; i--)
    {
      int mask = 1 << (i - 1);
      switch (quadKey.charAt(levelOfDetail - i))
      {
        case '0':
          break;

        case '1':
          tileX |= mask;
          break;

        case '2':
          tileY |= mask;
          break;

        case '3':
          tileX |= mask;
          tileY |= mask;
          break;

        default:
          throw new IllegalArgumentException("Invalid QuadKey digit sequence.");
      }
    }
    reuseInstance.set(tileX, tileY);

    return reuseInstance;
  }
}
