/*
 * Builds an osmdroid map inside a given container and shows a list of POIs as markers, optionally
 * grouped by a radius clusterer. It frames the map around the POIs and reports marker and cluster
 * picks to subclasses through abstract callbacks. attach must run first: it creates the map, the
 * info window controller, the tap and my-location overlays and the show/hide slide animations,
 * then starts location updates. setPois replaces the markers through rebuildMarkers. The small
 * listener classes hold this controller and read its shared fields directly, above all
 * markerPoiMap, which links each POI marker to its POI.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Helper class for a map centered on some point(s) of interest (POIs).
 */
public abstract class PoiMapController {

    /**
     * Shared by all controllers: tiles at zoom 1 to 18, 256 pixels square, in PNG format, spread
     * over three hosts. The top level 18 is also the highest defaultZoom that attach accepts and
     * the clusterer's max clustering zoom.
     */
    private static final XYTileSource mapnikTileSource = new XYTileSource("Mapnik", 1, 18, 256, ".png",
            new String[]{"http://a.tiles.example/", "http://b.tiles.example/", "http://c.tiles.example/"});

    /**
     * Read from resources in attach; when true, a click on the info window root view also calls
     * refreshInfoWindow after the selection callback.
     */
    protected boolean closeInfoWindowOnClick;
    /**
     * Set in attach; decides whether markers go into a RadiusMarkerClusterer overlay or straight
     * onto the map, and which overlays setPois removes.
     */
    protected boolean clusterEnabled;

    /**
     * Built in attach: both are 150 ms slides along X by one own width, in from the right for show
     * and out to the right for hide.
     */
    protected Animation showAnimation;
    protected Animation hideAnimation;

    protected ViewGroup container;
    protected MapView mapView;
    /**
     * May be null; then showView, hideView and the location click handler are all skipped. A click
     * on it centers the map on the current location.
     */
    protected View infoView;

    /**
     * The same provider feeds myLocationOverlay and is the last fallback in getCurrentLocation.
     */
    protected IMyLocationProvider locationProvider;
    protected IMyLocationConsumer locationConsumer;

    /**
     * Keys are the POI Marker objects built in rebuildMarkers; a lookup with any other key, such
     * as a cluster marker, returns null.
     */
    protected Map<Object, TCIPoi> markerPoiMap;
    protected MyLocationNewOverlay myLocationOverlay;
    protected MarkerIconManager markerStyler;
    /**
     * Supplies the single info window given to every marker; its getMarker result is the marker
     * that refreshInfoWindow and ClusterClickListener act on.
     */
    protected PoiInfoWindowController markerManager;

    /**
     * Last list given to setPois; when it is null or empty, no markers are built.
     */
    protected List<TCIPoi> pois;
    /**
     * Zoom for a single POI, and the starting zoom before several POIs are fitted.
     */
    protected int zoomLevel;

    /**
     * Defaults to clustering enabled.
     */
    public final PoiMapController attach(
            @NonNull Context context, @NonNull ViewGroup container, View infoView
    ) {
        return attach(context, container, infoView, true);
    }

    /**
     * Defaults to the resource zoom level.
     */
    public final PoiMapController attach(
            @NonNull Context context, @NonNull ViewGroup container, View infoView, boolean clusterEnabled
    ) {
        return attach(context, container, infoView, clusterEnabled, null);
    }

    /**
     * Needs to be called externally in order to attach the controller to a viewgroup container and associated info view.
     */
    public final PoiMapController attach(
            @NonNull Context context,
            @NonNull ViewGroup container,
            View infoView,
            boolean clusterEnabled,
            Integer defaultZoom
    ) {

        // init configuration
        this.closeInfoWindowOnClick = context.getResources().getBoolean(
                R.bool.cfg_map_close_info_window_on_click
        );

        this.clusterEnabled = clusterEnabled;
        // Example: a defaultZoom of 20 or 0 fails the 1 to 18 check, so the resource value is
        // used; null takes the same path.
        this.zoomLevel = defaultZoom != null
                && defaultZoom > 0
                && defaultZoom <= 18
                ? defaultZoom
                : context.getResources().getInteger(R.integer.cfg_map_single_poi_zoom_level);

        // bound container + info view
        (this.container = container).removeAllViews();

        // init map
        this.mapView = new MapView(container.getContext());
        this.mapView.setTileSource(mapnikTileSource);
        this.mapView.setMultiTouchControls(true);
        // The container was emptied just above, so calling attach again still leaves a single
        // MapView in it.
        container.addView(mapView);

        // init info window
        this.infoView = infoView;

        // init marker manager
        this.markerManager = new PoiInfoWindowController().init(this.mapView, new PoiResolver(this));
        // Clicks on the info window's root view go to ClusterClickListener.
        markerManager.getRootView().setOnClickListener(new ClusterClickListener(this));

        // init map click callbacks for info window
        this.mapView.getOverlays().add(0, new MapEventsOverlay(
                container.getContext(),
                new MapTapReceiver(this)
        ));

        // init location overlay + callback/listener
        this.locationProvider = new GpsMyLocationProvider(context);
        // The consumer ignores updates; startLocationProvider needs one, and the overlay below
        // reads the same provider.
        this.locationConsumer = new IMyLocationConsumer() {
            @Override
            public void onLocationChanged(Location location, IMyLocationProvider source) {
                // noop
            }
        };

        this.myLocationOverlay = new MyLocationNewOverlay(locationProvider, mapView);
        // The map is not panned to follow the user; it moves only through centerOn and the marker
        // handlers.
        this.myLocationOverlay.disableFollowLocation();
        this.mapView.getOverlays().add(myLocationOverlay);

        // init marker styler
        this.markerStyler = new MarkerIconManager();

        // attach location button callback
        if (this.infoView != null) {
            // With permission, a tap centers on the current location, or calls
            // onLocationUnavailable when no last location is known; without permission, the denial
            // dialog is shown.
            this.infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PermissionHelper.hasCoarseLocationPermission(v.getContext())) {
                        Location coordinates = getCurrentLocation();
                        if (coordinates != null) {
                            centerOn(new GeoPoint(
                                    coordinates.getLatitude(),
                                    coordinates.getLongitude()
                            ));
                        } else {
                            onLocationUnavailable();
                        }
                    } else {
                        PermissionHelper.showPermissionDeniedDialog(v.getContext());
                    }
                }
            });
        }

        // init show/hide animations
        this.showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        // Starts one full own width to the right (X 1.0 relative to self) and ends in place; Y
        // stays unchanged.
        this.showAnimation.setDuration(150L);
        // The listener makes the view visible as soon as the slide starts.
        this.showAnimation.setAnimationListener(new ShowAnimationListener(this));

        this.hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        // Mirror of the show slide, from in place to one width right; the listener hides the view
        // when the slide ends.
        this.hideAnimation.setDuration(150L);
        this.hideAnimation.setAnimationListener(new HideAnimationListener(this));

        // start location updates
        setLocationUpdates(true);

        // return self
        return this;

    }

    /**
     * Calls the styler with the selected flag false on the marker that markerManager holds:
     * setClusterSelected for a cluster marker, otherwise setSelected with that marker's POI.
     * Marker click handlers call it before styling the newly clicked marker, and map taps reach it
     * through MapTapReceiver.
     */
    public final void refreshInfoWindow() {

        final Marker marker = markerManager.getMarker();
        if (marker != null && marker.getRelatedObject() != null && marker.getRelatedObject() instanceof StaticCluster) {
            markerStyler.setClusterSelected(mapView.getContext(), marker, false);
        } else {
            markerStyler.setSelected(mapView.getContext(), marker, markerManager.getPoi(), false);
        }

    }

    /**
     * Does nothing before attach or without coarse location permission, for starting and for
     * stopping alike.
     */
    private void setLocationUpdates(boolean enabled) {

        if (container != null && PermissionHelper.hasCoarseLocationPermission(container.getContext())) {

            if (locationProvider != null) {
                if (enabled) {
                    locationProvider.startLocationProvider(locationConsumer);
                } else {
                    locationProvider.stopLocationProvider();
                }
            }
            if (myLocationOverlay != null) {
                if (enabled) {
                    myLocationOverlay.enableMyLocation();
                    // Hands the current location to the overlay at once, so the overlay has a
                    // position without waiting for the provider.
                    Location lulz = getCurrentLocation();
                    if (lulz != null) {
                        myLocationOverlay.onLocationChanged(lulz, null);
                    }
                } else {
                    myLocationOverlay.disableMyLocation();
                }
            }

        }

    }

    /**
     * Stores the list, removes the overlays left by the previous build, then rebuilds. Removal
     * runs only when markerPoiMap is non-empty, so nothing is removed on the first call or after
     * an empty list.
     */
    public final void setPois(List<TCIPoi> pois) {

        this.pois = pois;

        // clear old pois
        if (markerPoiMap != null && markerPoiMap.size() > 0) {

            // delete old clusterers
            if (clusterEnabled) {
                // Clusterers are collected first and removed in a second pass instead of during
                // iteration of the overlay list.
                List<RadiusMarkerClusterer> clustererList = new ArrayList<>();
                if (mapView.getOverlays() != null) {
                    for (Overlay overlay : mapView.getOverlays()) {
                        if (overlay instanceof RadiusMarkerClusterer) {
                            clustererList.add((RadiusMarkerClusterer) overlay);
                        }
                    }
                }
                for (RadiusMarkerClusterer clusterer : clustererList) {
                    mapView.getOverlays().remove(clusterer);
                }

                // delete old markers
            } else {
                if (mapView.getOverlays() != null) {
                    // Iterates a copy, so removals don't touch the list being walked; every
                    // overlay except the tap receiver and the my-location overlay is removed,
                    // which includes the plain POI markers.
                    for (Overlay overlay : new ArrayList<>(mapView.getOverlays())) {
                        if (!(overlay instanceof MapEventsOverlay) && overlay != myLocationOverlay) {
                            mapView.getOverlays().remove(overlay);
                        }
                    }
                }
            }

        }

        rebuildMarkers();

    }

    /**
     * Clears markerPoiMap, then builds one marker per POI, registers it, adds it to the clusterer
     * or the map, and tracks the latitude and longitude extremes to frame the view. It only adds
     * overlays, so setPois removes the old ones before calling it.
     */
    private void rebuildMarkers() {

        // clear previous state
        if (markerPoiMap == null) {
            markerPoiMap = new HashMap<>();
        } else {
            markerPoiMap.clear();
        }

        // if we've got no pois, discard
        if (this.pois == null || pois.size() <= 0) {
            // Leaves markerPoiMap empty and the map where it was.
            return;
        }

        // configure clusterer if enabled
        final RadiusMarkerClusterer clusterer;
        if (!clusterEnabled) {
            clusterer = null;
        } else {

            // Each cluster marker gets the shared info window, keeps its StaticCluster as its
            // related object (the test refreshInfoWindow and ClusterClickListener use to tell
            // clusters apart) and starts with the cluster style set unselected.
            clusterer = new RadiusMarkerClusterer(mapView.getContext()) {

                @Override
                public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
                    final Marker marker = super.buildClusterMarker(cluster, mapView);
                    marker.setInfoWindow(markerManager.getInfoWindow());
                    marker.setRelatedObject(cluster);
                    markerStyler.setClusterSelected(PoiMapController.this.mapView.getContext(), marker, false);
                    marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(final Marker marker, final MapView mapView) {
                            // Applies the unselected style to the previously held marker, then
                            // after 200 ms and 100 ms more pans to the cluster and zooms in one
                            // level; returning true consumes the click.
                            refreshInfoWindow();
                            mapView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (marker != null && marker.getRelatedObject() instanceof StaticCluster) {
                                        PoiMapController.this.mapView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                PoiMapController.this.mapView.getController().animateTo(
                                                        new GeoPoint(
                                                                marker.getPosition().getLatitude(),
                                                                marker.getPosition().getLongitude()
                                                        )
                                                );

                                                // zoomIn returns false when no zoom took place, for
                                                // example at the top level; the cluster is then
                                                // styled as selected instead.
                                                if (!PoiMapController.this.mapView.getController().zoomIn()) {
                                                    markerStyler.setClusterSelected(
                                                            PoiMapController.this.mapView.getContext(), marker, true
                                                    );
                                                }

                                            }
                                        }, 100L);
                                    }
                                }
                            }, 200L);
                            return true;
                        }
                    });
                    return marker;
                }
            };

            // style paint and icon
            ViewStyler.applyTypeface(clusterer.getTextPaint(), ViewStyler.FontSlot.custom1);
            // Clustering applies up to zoom 18, the tile source's top level.
            clusterer.setMaxClusteringZoomLevel(18);
            clusterer.getTextPaint().setColor(Color.WHITE);
            clusterer.getTextPaint().setFakeBoldText(true);
            clusterer.getTextPaint().setTextSize(mapView.getResources().getDimension(R.dimen.text_size_primary_m));
            clusterer.setRadius(mapView.getResources().getDimensionPixelSize(R.dimen.cfg_map_poi_cluster_radius));

            // Uses the AppConfig unselected marker for "all"; when no drawable is found, setIcon
            // is skipped.
            Drawable clusterIcon = ContextCompat.getDrawable(
                    mapView.getContext(), AppConfig.getInstance().getMarkerUnselected("all")
            );
            if (clusterIcon != null) {
                clusterer.setIcon(((BitmapDrawable) clusterIcon).getBitmap());
            }

            // Called after the text paint is fully set up above, so the styler receives the final
            // paint and text anchors.
            markerStyler.configure(
                    mapView.getContext(),
                    clusterer.mTextAnchorU,
                    clusterer.mTextAnchorV,
                    clusterer.getTextPaint()
            );

            // attach
            mapView.getOverlays().add(clusterer);

        }

        // add pois
        double minLat = Double.MAX_VALUE;
        // Minimums start at the largest double and maximums at the most negative one, so the first
        // POI sets all four bounds.
        double maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;

        for (final TCIPoi poi : pois) {

            Marker m = new Marker(mapView);
            m.setTitle(poi.getTitle().toString());
            m.setSnippet(poi.getCityLabel(mapView.getContext()));
            m.setPosition(new GeoPoint(poi.lat, poi.lon));
            // Applies the unselected style to the previously held marker, after 200 ms styles this
            // marker as selected with its POI, and after 100 ms more pans to it; returning true
            // skips Marker's own click handling.
            m.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker, final MapView mapView) {
                    refreshInfoWindow();
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            markerStyler.setSelected(PoiMapController.this.mapView.getContext(), marker, markerPoiMap.get(marker), true);
                            mapView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PoiMapController.this.mapView.getController().animateTo(
                                            new GeoPoint(
                                                    marker.getPosition().getLatitude(),
                                                    marker.getPosition().getLongitude()
                                            )
                                    );
                                }
                            }, 100L);
                        }
                    }, 200L);
                    return true;
                }
            });
            // Every POI marker shares the one info window from markerManager.
            m.setInfoWindow(markerManager.getInfoWindow());
            markerStyler.setSelected(mapView.getContext(), m, poi, false);
            // This is the entry that ClusterClickListener, PoiResolver and the click handler above
            // read back.
            markerPoiMap.put(m, poi);

            // With clustering, the clusterer overlay draws the marker; otherwise the marker is its
            // own overlay, which the next setPois removes.
            if (clusterer != null) {
                clusterer.add(m);
            } else {
                mapView.getOverlays().add(m);
            }

            if (poi.lat > maxLat) {
                maxLat = poi.lat;
            }
            if (poi.lon > maxLon) {
                maxLon = poi.lon;
            }
            if (poi.lat < minLat) {
                minLat = poi.lat;
            }
            if (poi.lon < minLon) {
                minLon = poi.lon;
            }

        }

        // center + zoom
        if (maxLat == minLat && maxLon == minLon) {
            // Reached when all POIs share one point, a single POI included: zoom to zoomLevel and
            // center on that point.
            mapView.getController().setZoom(
                    zoomLevel
            );
            centerOn(new GeoPoint(maxLat, maxLon));
        } else {

            // Example: POIs at (45.6, 13.2) and (46.0, 13.8) give a midpoint of (45.8, 13.5).
            final double midLat = (maxLat + minLat) / 2d;
            final double midLon = (maxLon + minLon) / 2d;
            // Final copies for the posted runnables below.
            final double bboxMaxLat = maxLat;
            final double bboxMaxLon = maxLon;
            final double bboxMinLat = minLat;
            final double bboxMinLon = minLon;

            centerOn(new GeoPoint(midLat, midLon));
            mapView.getController().setZoom(zoomLevel);
            // Posted chain on the container: after 100 ms it centers again, 200 ms later it resets
            // the zoom, 500 ms later it fits the box (north, east, south, west) with animation,
            // and 500 ms later it pans to the midpoint once more, about 1.3 s in all.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerOn(new GeoPoint(midLat, midLon));
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapView.getController().setZoom(zoomLevel);
                            container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mapView.zoomToBoundingBox(
                                            new BoundingBox(bboxMaxLat, bboxMaxLon, bboxMinLat, bboxMinLon), true
                                    );
                                    container.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mapView.getController().animateTo(new GeoPoint(midLat, midLon));
                                        }
                                    }, 500L);
                                }
                            }, 500L);
                        }
                    }, 200L);
                }
            }, 100L);

        }

    }

    /**
     * Both wrappers do nothing before attach or without coarse location permission.
     */
    public final void startLocationUpdates() {
        setLocationUpdates(true);
    }

    public final void stopLocationUpdates() {
        setLocationUpdates(false);
    }

    /**
     * Returns -1 before attach.
     */
    public final int getZoomLevel() {
        return mapView == null ? -1 : mapView.getZoomLevel();
    }

    /**
     * Synchronized on this controller, like hideView. Without animation, visibility changes at
     * once; with it, ShowAnimationListener sets VISIBLE when the slide starts.
     */
    public final synchronized void showView(boolean animate) {

        if (infoView != null) {
            if (!animate) {
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.startAnimation(showAnimation);
            }
        }

    }

    /**
     * With animation, the view stays visible until HideAnimationListener sets INVISIBLE at the end
     * of the slide.
     */
    public final synchronized void hideView(boolean animate) {

        if (infoView != null) {
            if (!animate) {
                infoView.setVisibility(View.INVISIBLE);
            } else {
                infoView.startAnimation(hideAnimation);
            }
        }

    }

    /**
     * Animated pan; ignored before attach.
     */
    public final void centerOn(GeoPoint geoPoint) {
        if (mapView != null) {
            mapView.getController().animateTo(geoPoint);
        }
    }

    /**
     * Tries the last GPS fix, then the network fix, then the osmdroid provider's; returns null
     * without permission or when none is known. Needs attach first, since it reads the container's
     * context.
     */
    public final Location getCurrentLocation() {

        Location ret = null;

        if (PermissionHelper.hasCoarseLocationPermission(container.getContext())) {

            ret = ((LocationManager) container.getContext().getSystemService(
                    Context.LOCATION_SERVICE
            )).getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (ret == null) {
                ret = ((LocationManager) container.getContext().getSystemService(
                        Context.LOCATION_SERVICE
                )).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (ret == null && locationProvider != null) {
                ret = locationProvider.getLastKnownLocation();
            }

        }

        return ret;

    }

    /**
     * Same GPS-then-network lookup for callers without a controller, with no provider fallback.
     */
    public static Location findLastKnownLocation(Context context) {
        Location ret = null;
        if (PermissionHelper.hasCoarseLocationPermission(context)) {
            ret = ((LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE
            )).getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (ret == null) {
                ret = ((LocationManager) context.getSystemService(
                        Context.LOCATION_SERVICE
                )).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return ret;
    }

    public final View getContainer() {
        return this.container;
    }

    /**
     * Called when the location view is tapped with permission granted but no location known.
     */
    public abstract void onLocationUnavailable();

    /**
     * Receives the POI mapped to the held marker when the info window root view is clicked and
     * that marker is not a cluster.
     */
    public abstract void onPoiSelected(TCIPoi poi);

    /**
     * Receives the ids of the POIs in the clicked cluster; being a set, a repeated id appears
     * once.
     */
    public abstract void onClusterSelected(Set<Integer> poiIds);

}
