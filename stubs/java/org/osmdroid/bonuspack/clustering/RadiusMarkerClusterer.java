// Stand-in for OSMBonusPack's RadiusMarkerClusterer: an osmdroid Overlay that groups its Markers
// whose screen positions lie within a pixel radius at the current zoom, draws a lone marker as
// itself and a group as a cluster marker (icon with the count), and passes taps to what it drew.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RadiusMarkerClusterer extends Overlay {

    /** Where the count is drawn on the cluster icon, as fractions of its width and height. */
    public float mTextAnchorU = Marker.ANCHOR_CENTER;
    public float mTextAnchorV = Marker.ANCHOR_CENTER;

    private final Paint textPaint;
    private final List<Marker> items = new ArrayList<>();
    /** Markers drawn since the last grouping: lone items and cluster markers. */
    private final List<Marker> shown = new ArrayList<>();
    private Bitmap icon;
    private int radius = 100;
    private int maxClusteringZoomLevel = 17;
    /** Whole zoom level of the last grouping; -1 when the items changed since. */
    private int clusteredZoom = -1;

    public RadiusMarkerClusterer(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void add(Marker marker) {
        items.add(marker);
        clusteredZoom = -1;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /** Markers closer than this many pixels on screen are grouped. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** Above this zoom level every marker is drawn alone. */
    public void setMaxClusteringZoomLevel(int zoom) {
        this.maxClusteringZoomLevel = zoom;
    }

    /** Makes the marker drawn for a group: the icon with the group's size on it. */
    public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
        Marker marker = new Marker(mapView);
        marker.setPosition(cluster.getPosition());
        marker.setRelatedObject(cluster);
        if (icon != null) {
            Bitmap bitmap = icon.copy(Bitmap.Config.ARGB_8888, true);
            // descent + ascent is minus the text height; half of it centres the text on the anchor
            new Canvas(bitmap).drawText(String.valueOf(cluster.getSize()),
                    bitmap.getWidth() * mTextAnchorU,
                    bitmap.getHeight() * mTextAnchorV - (textPaint.descent() + textPaint.ascent()) / 2,
                    textPaint);
            marker.setIcon(new BitmapDrawable(mapView.getResources(), bitmap));
        }
        return marker;
    }

    /** Groups greedily: each ungrouped marker takes the ungrouped ones within the radius of it. */
    private void cluster(MapView mapView, int zoom) {
        shown.clear();
        Projection projection = mapView.getProjection();
        List<Marker> left = new ArrayList<>(items);
        while (!left.isEmpty()) {
            Marker first = left.remove(0);
            StaticCluster cluster = new StaticCluster();
            cluster.add(first);
            if (zoom <= maxClusteringZoomLevel) {
                Point centre = projection.toPixels(first.getPosition(), null);
                for (Iterator<Marker> it = left.iterator(); it.hasNext(); ) {
                    Marker m = it.next();
                    Point p = projection.toPixels(m.getPosition(), null);
                    // Measured in screen pixels; OSMBonusPack turns the radius into metres for the
                    // current view and compares ground distances from the first marker.
                    if (Math.hypot(p.x - centre.x, p.y - centre.y) <= radius) {
                        cluster.add(m);
                        it.remove();
                    }
                }
            }
            shown.add(cluster.getSize() > 1 ? buildClusterMarker(cluster, mapView) : first);
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        int zoom = (int) mapView.getZoomLevelDouble();
        if (zoom != clusteredZoom) {
            cluster(mapView, zoom);
            clusteredZoom = zoom;
        }
        for (Marker m : shown) {
            m.draw(canvas, mapView.getProjection());
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // The last drawn marker lies on top, so it is asked first
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).onSingleTapConfirmed(event, mapView)) {
                return true;
            }
        }
        return false;
    }
}
