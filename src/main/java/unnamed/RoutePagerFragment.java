/*
 * Shows the stops of a route as swipeable pages under a map preview that follows the selected
 * stop. newInstance stores the route id, the stop to open first and a map zoom level. onCreateView
 * attaches the map with that zoom, wires the pager to a PoiPagerAdapter, fills it with the route's
 * children from ManifestRepository and jumps to the requested stop. The initial selection and
 * every page change go through showPoi, which highlights that stop on the map and forwards it to a
 * PoiDetailActivity host. onResume starts location updates and may show a swipe hint until the
 * user turns it off.
 */
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.MapDetailActivity;
import com.selsaria.tci.ui.detail.PoiDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RoutePagerFragment extends BaseMessageFragment {
    protected ViewPager pager;

    protected PoiPagerAdapter adapter;

    protected PoiMapController mapController;

    public static RoutePagerFragment newInstance(int poiId, int currPoiId, int mapZoom) {
        RoutePagerFragment fragment = new RoutePagerFragment();
        Bundle args = new Bundle();
        args.putInt("ACTIVITY_EXTRA_ITEM_ID", poiId);
        args.putInt("ACTIVITY_EXTRA_CHILD_ITEM_ID", currPoiId);
        args.putInt("ACTIVITY_EXTRA_MAP_ZOOM_LEVEL", mapZoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_route_pager_activity, container, false);

        // prepare maps button
        TextView btnMapsLabel = (TextView) view.findViewById(R.id.item_detail_btn_maps);
        ViewStyler.applyStyle(btnMapsLabel, ViewStyler.TextStyle.LABEL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateCurrent();
            }
        });

        // Created whether or not the layout has a map container, so onResume and onPause call it
        // without null checks.
        mapController = new PoiMapController() {
            @Override
            public void onPoiSelected(TCIPoi poi) {
            }
            
            @Override
            public void onClusterSelected(Set<Integer> poiIds) {
            }
            
            @Override
            public void onLocationUnavailable() {
            }
        };

        // prepare map
        ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.item_detail_map_container);
        if (mapContainer != null) {
            // Unlike the single poi screen, this attach call passes the zoom level taken from the
            // arguments.
            mapController.attach(getActivity(), mapContainer, null, true, getArguments().getInt("ACTIVITY_EXTRA_MAP_ZOOM_LEVEL"));
            View transparentImageView = new View(mapContainer.getContext()) {

                @Override
                public boolean onTouchEvent(MotionEvent ev) {
                    // if true then the event is not propagated further to the parent views
                    return true;
                }

                @Override
                public boolean onGenericMotionEvent(MotionEvent event) {
                    return true;
                }
            };
            mapContainer.addView(transparentImageView);
            ImageView openMapButton = (ImageView) view.findViewById(R.id.btn_open_map);
            openMapButton.setColorFilter(ContextCompat.getColor(openMapButton.getContext(), R.color.text_color_light_low));
            openMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full map for whichever page is current at click time.
                    MapDetailActivity.start(v.getContext(), adapter.getPoi(pager.getCurrentItem()));
                }
            });
        }

        // setup the pager
        pager = (ViewPager) view.findViewById(R.id.pager);
        // init the page listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe moves the map highlight and the host's display to the newly selected
                // stop.
                showPoi(adapter.getPoi(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // init the adapter
        pager.setAdapter(adapter = new PoiPagerAdapter(getFragmentManager()));

        // show content
        TCIPoi poi = ManifestRepository.getInstance().getPoiById(getArguments().getInt("ACTIVITY_EXTRA_ITEM_ID", Integer.MIN_VALUE));
        if (poi != null) {
            // The children are requested with the route number marker drawable and the corporate
            // color, used for their route numbering markers.
            adapter.setPois(poi.getChildren(R.drawable.ic_map_poi_numeroitinerario, R.color.corporate_color));

            // select required poi
            int index = adapter.indexOfPoiId(getArguments().getInt("ACTIVITY_EXTRA_CHILD_ITEM_ID", Integer.MIN_VALUE));
            // Integer.MIN_VALUE is treated as "stop not found"; in that case the pager is not
            // moved and showPoi is not called here.
            if (index != Integer.MIN_VALUE) {
                pager.setCurrentItem(index, false);
                showPoi(adapter.getPoi(index));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume map
        mapController.startLocationUpdates();

        // check the route swipe help label visibility
        int swipeHelpDuration = getResources().getInteger(R.integer.cfg_route_swipe_help_duration);
        // The hint appears while the preference is unset or true and the configured duration is
        // positive, e.g. a duration of 0 disables it.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("SHARED_PREFERENCE_SHOW_ROUTE_SWIPE_HELP", true) && swipeHelpDuration > 0) {
            String message = getString(R.string.item_detail_route_swipe_help_label);
            final Snackbar snackbar = getActivity() != null && getActivity() instanceof TCIBaseActivity
                    ? ViewStyler.makeSnackbar(((TCIBaseActivity) getActivity()).mainContainer, message, false) : null;
            snackbar.setDuration(swipeHelpDuration);
            final int color = ContextCompat.getColor(getActivity(), R.color.tci_red);
            snackbar.setActionTextColor(color);
            snackbar.setAction(R.string.item_detail_route_swipe_help_remove_label, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing false stops the hint on every later resume, and the snackbar is
                    // dismissed at once.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                            .putBoolean("SHARED_PREFERENCE_SHOW_ROUTE_SWIPE_HELP", false).apply();
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onPause() {
        mapController.stopLocationUpdates();
        super.onPause();
    }

    protected final void navigateCurrent() {
        // Starts navigation to the stop on the page currently shown.
        adapter.getPoi(pager.getCurrentItem()).navigate(getActivity());
    }

    /**
     * Highlights only the given stop on the map and passes it to a PoiDetailActivity host; a null
     * poi is never forwarded to the activity.
     */
    public void showPoi(TCIPoi poi) {
        if (mapController != null) {
            List<TCIPoi> highlighted = new ArrayList<>();
            highlighted.add(poi);
            mapController.setPois(highlighted);
        }
    
        PoiDetailActivity activity = getActivity() instanceof PoiDetailActivity ? ((PoiDetailActivity) getActivity()) : null;
        if (activity != null && poi != null) {
            activity.showPoi(poi);
        }
    }
}
