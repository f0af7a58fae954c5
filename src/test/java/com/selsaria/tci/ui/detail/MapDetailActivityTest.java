/*
 * Robolectric tests of the full-screen map. Each test opens a POI through MapDetailActivity.start,
 * takes the MapView from the map container and finds markers among its overlays; taps are
 * simulated as touch events after an offscreen draw. They check numbered route markers, selection
 * icons, opening and closing of the info window, and where a window click leads. They also check
 * that setting the POIs again replaces the markers and that an unknown id leaves the container
 * empty.
 */
package com.selsaria.tci.ui.detail;

import static com.selsaria.tci.ui.detail.DetailFixtures.*;
import static com.selsaria.tci.ui.login.Accounts.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.ProcessStateReset;
import testutil.StubPois;

/** The full map of a POI or of a route's stops: markers, their selection and the info window. */
@RunWith(RobolectricTestRunner.class)
public class MapDetailActivityTest {

    @Rule
    public final ProcessStateReset processStateReset = new ProcessStateReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubPois.load();
    }

    private MapDetailActivity open(int id) {
        MapDetailActivity.start(app, poi(id));
        // start records the intent on the application's shadow. Building the activity from that
        // same intent and then idling two seconds lets posted map work run before any assertion.
        MapDetailActivity screen = Robolectric.buildActivity(MapDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idleFor(2000);
        return screen;
    }

    private static MapView map(MapDetailActivity screen) {
        return (MapView) ((ViewGroup) screen.findViewById(R.id.item_detail_map_container)).getChildAt(0);
    }

    private static List<Marker> markers(MapView map) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) out.add((Marker) o);
        return out;
    }

    /** A finger tap at a point of the map (drawn first, so markers know where they are). */
    private static void tap(MapView map, Point p) {
        // Drawing into a bitmap the map's size gives markers their screen positions before the
        // touch is hit-tested; a map with zero width or height would make createBitmap throw.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are read as a single tap; the idle that
        // follows lets the resulting window work run.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idleFor(1000);
    }

    private static void tap(MapView map, Marker marker) {
        Point p = map.getProjection().toPixels(marker.getPosition(), null);
        tap(map, new Point(p.x, p.y - 5));
    }

    /** The bubble's view while it is open on the map, else null. */
    private static View window(MapView map) {
        View name = map.findViewById(R.id.map_poi_info_window_name);
        // The window's root is the name view's grandparent; a null name view means no window is
        // open.
        return name == null ? null : (View) name.getParent().getParent();
    }

    @Test
    public void routeStopsAreNumberedMarkersAndTheWindowOpensTheStop() {
        MapDetailActivity screen = open(4002);
        MapView map = map(screen);
        List<Marker> markers = markers(map);
        assertEquals(4, markers.size());
        for (Marker m : markers) assertTrue(m.getIcon() instanceof BitmapDrawable);

        // Marker index 1 is the second stop, whose window shows that stop's name and city; a tap
        // at (5, 5), away from every marker, must close it.
        tap(map, markers.get(1));
        assertEquals("Palmanova Fortress", text(window(map), R.id.map_poi_info_window_name));
        assertEquals("Palmanova (UD)", text(window(map), R.id.map_poi_info_window_city));
        tap(map, new Point(5, 5));
        assertNull(window(map));

        tap(map, markers.get(1));
        // Clicking the open window starts PoiDetailActivity for the stop, id 3006.
        window(map).performClick();
        Intent stop = shadowOf(screen).getNextStartedActivity();
        assertEquals(PoiDetailActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(3006, stop.getIntExtra("ACTIVITY_EXTRA_ITEM_ID", 0));
    }

    @Test
    public void singlePoiMarkerIsSelectedAndItsWindowGoesBack() throws Exception {
        MapDetailActivity screen = open(1001);
        MapView map = map(screen);
        Marker marker = markers(map).get(0);
        assertEquals(R.drawable.marker_hotels, shadowOf(marker.getIcon()).getCreatedFromResId());

        // Tapping selects the marker, swapping its icon for the selected variant of the hotels
        // marker.
        tap(map, marker);
        assertEquals(R.drawable.marker_hotels_selected, shadowOf(marker.getIcon()).getCreatedFromResId());
        assertEquals("Hotel Savoia Palace", text(window(map), R.id.map_poi_info_window_name));
        // An advertiser's bubble shows its logo, or the placeholder when the logo can't load.
        waitFor(() -> window(map).findViewById(R.id.map_poi_info_window_image).getVisibility() == View.VISIBLE);

        window(map).performClick();
        // On a single-POI map the window leads back by finishing the screen instead of opening a
        // detail.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingThePoisAgainReplacesEveryMarker() {
        MapDetailActivity screen = open(4002);
        // Setting the same four children again must leave four markers, not eight, so old markers
        // are removed before new ones are added.
        screen.mapController.setPois(poi(4002).getChildren(R.drawable.ic_map_poi_numeroitinerario, R.color.corporate_color));
        assertEquals(4, markers(map(screen)).size());
    }

    @Test
    public void unknownPoiLeavesAnEmptyScreenThatSurvivesLocationUpdates() {
        // Location permissions are granted so the location path runs; id 999 matches no POI, and a
        // pause and resume must neither crash nor add a map.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, MapDetailActivity.class).putExtra("ACTIVITY_EXTRA_ITEM_ID", 999);
        MapDetailActivity screen = Robolectric.buildActivity(MapDetailActivity.class, intent).setup().pause().resume().get();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.item_detail_map_container)).getChildCount());
    }
}
