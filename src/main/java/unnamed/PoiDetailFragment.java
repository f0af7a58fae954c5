/*
 * Builds the detail screen for one point of interest, either standalone or as a numbered stop of a
 * route. newInstance packs the item id into the fragment arguments, plus the route position and
 * marker resources when all three are supplied. onCreateView picks the layout from that route
 * flag, binds and styles the views, and looks up the poi in ManifestRepository. It then fills the
 * title, tags, place, rating, pricing, description, booking links, discount, prizes, services,
 * additional data and notes, and shows a touch-blocked map preview. onResume and onPause start and
 * stop map location updates, and onResume reloads the notes once after openNote has launched the
 * note editor.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.ui.RichTextView;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIDBSerializables;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.additionaldata.AdditionalDataActivity;
import com.selsaria.tci.ui.detail.AbsDetailActivity;
import com.selsaria.tci.ui.detail.MapDetailActivity;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.notes.NoteActivity;
import com.selsaria.tci.ui.services.ServicesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class PoiDetailFragment extends BaseMessageFragment {
    /**
     * Resolved in onCreateView from the item id argument and stays null if the repository has no
     * match; for route items its position and marker fields are overwritten with the route
     * arguments.
     */
    protected TCIPoi poi;

    protected TextView titleView;
    protected ImageView ratingView;
    protected ImageView pricingView;
    protected TextView typeView;
    protected TextView placeView;

    protected ViewGroup prizesContainer;
    protected ViewGroup discountContainer;
    protected ViewGroup servicesContainer;
    protected View servicesButton;
    protected ViewGroup additionalDataContainer;
    protected View additionalDataButton;
    protected ViewGroup notesContainer;

    protected TextView advDescriptionLabel;
    protected RichTextView advDescriptionView;
    protected View advBookingButton;
    protected RichTextView descriptionView;
    protected View bookingButton;
    protected View bookingDotComContainer;
    protected View bookingDotComButton;
    protected View advContainer;
    protected View descriptionContainer;

    /**
     * Created only when the inflated layout contains a map container, so it stays null otherwise
     * and every use is guarded by a null check.
     */
    protected PoiMapController mapController;

    /**
     * Set by openNote just before the note editor starts, then consumed by onResume so the notes
     * list is rebuilt exactly once after returning; reset in onCreateView so a fresh view never
     * reloads on its first resume.
     */
    protected boolean pendingNotesRefresh;

    /**
     * Standalone poi: the three nulls make the route flag false, so no route arguments are
     * written.
     */
    public static PoiDetailFragment newInstance(int poiId) {
        return newInstance(poiId, null, null, null);
    }

    /**
     * The route data is kept only when all three optional values are non-null. For example, (12,
     * 3, marker, color) stores the flag true plus the three ints, but (12, 3, null, color) stores
     * only id 12 with the flag false, and the position is dropped. The id goes under the same key
     * the standalone overload uses, and onCreateView resolves it with getPoiById.
     */
    public static PoiDetailFragment newInstance(int routeItemId, Integer itemPosition, Integer markerResId, Integer markerTextColorResId) {
        PoiDetailFragment fragment = new PoiDetailFragment();
        Bundle args = new Bundle();
        args.putInt("ACTIVITY_EXTRA_ITEM_ID", routeItemId);
        boolean isRouteItem = itemPosition != null && markerResId != null && markerTextColorResId != null;
        args.putBoolean("ARG_IS_ROUTE_ITEM", isRouteItem);
        if (isRouteItem) {
            args.putInt("ARG_ROUTE_ITEM_POSITION", itemPosition);
            args.putInt("ARG_ROUTE_ITEM_MARKER_RES_ID", markerResId);
            args.putInt("ARG_ROUTE_ITEM_MARKER_TEXT_COLOR_RES_ID", markerTextColorResId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must contain every id looked up below, because those lookups are used
        // without null checks; the map container is the only view allowed to be absent.
        final View view = inflater.inflate(getArguments().getBoolean("ARG_IS_ROUTE_ITEM", false) ? R.layout.detail_poi_activity_route_item
                : R.layout.detail_poi_activity_item, container, false);
        pendingNotesRefresh = false;

        titleView = (TextView) view.findViewById(R.id.item_detail_title);
        ViewStyler.applyStyle(titleView, ViewStyler.TextStyle.TITLE);
        ratingView = (ImageView) view.findViewById(R.id.item_detail_rating);
        pricingView = (ImageView) view.findViewById(R.id.item_detail_pricing);
        typeView = (TextView) view.findViewById(R.id.item_detail_type);
        ViewStyler.applyStyle(typeView, ViewStyler.TextStyle.SUBTITLE);
        placeView = (TextView) view.findViewById(R.id.item_detail_place);
        ViewStyler.applyStyle(placeView, ViewStyler.TextStyle.BODY);
        prizesContainer = (ViewGroup) view.findViewById(R.id.item_detail_tci_prizes_container);
        discountContainer = (ViewGroup) view.findViewById(R.id.item_detail_tci_discount_container);
        servicesContainer = (ViewGroup) view.findViewById(R.id.item_detail_services);
        TextView servicesHeaderLabel = (TextView) view.findViewById(R.id.item_detail_services_header_label);
        ViewStyler.applyStyle(servicesHeaderLabel, ViewStyler.TextStyle.LABEL);
        additionalDataContainer = (ViewGroup) view.findViewById(R.id.item_detail_additional_data);
        TextView additionalDataHeaderLabel = (TextView) view.findViewById(R.id.item_detail_additional_data_header_label);
        ViewStyler.applyStyle(additionalDataHeaderLabel, ViewStyler.TextStyle.LABEL);
        notesContainer = (ViewGroup) view.findViewById(R.id.item_detail_notes);
        advDescriptionLabel = (TextView) view.findViewById(R.id.item_detail_adv_description_label);
        ViewStyler.applyStyle(advDescriptionLabel, ViewStyler.TextStyle.TITLE);
        advDescriptionView = (RichTextView) view.findViewById(R.id.item_detail_adv_description);
        descriptionView = (RichTextView) view.findViewById(R.id.item_detail_description);
        advContainer = view.findViewById(R.id.item_detail_adv_container);
        descriptionContainer = view.findViewById(R.id.item_detail_description_container);
        advBookingButton = view.findViewById(R.id.item_detail_adv_btn_booking);
        // applyStyle hands back the styled TextView, which is stored again in the field, so the
        // booking button must be a TextView in both layouts; the plain booking button below
        // follows the same rule.
        advBookingButton = ViewStyler.applyStyle((TextView) advBookingButton, ViewStyler.TextStyle.LABEL);
        advBookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBooking();
            }
        });
        bookingButton = view.findViewById(R.id.item_detail_btn_booking);
        bookingButton = ViewStyler.applyStyle((TextView) bookingButton, ViewStyler.TextStyle.LABEL);
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBooking();
            }
        });
        TextView bookingDotComHeaderLabel = (TextView) view.findViewById(R.id.item_detail_booking_dot_com_header_label);
        ViewStyler.applyStyle(bookingDotComHeaderLabel, ViewStyler.TextStyle.LABEL);
        bookingDotComContainer = view.findViewById(R.id.item_detail_booking_dot_com);
        bookingDotComButton = view.findViewById(R.id.item_detail_booking_dot_com_button);
        bookingDotComButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookingDotCom();
            }
        });
        TextView btnServicesLabel = (TextView) view.findViewById(R.id.item_detail_btn_services_label);
        ViewStyler.applyStyle(btnServicesLabel, ViewStyler.TextStyle.LABEL);
        servicesButton = view.findViewById(R.id.item_detail_btn_services);
        servicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServices();
            }
        });
        TextView btnAdditionalDataLabel = (TextView) view.findViewById(R.id.item_detail_btn_additional_data_label);
        ViewStyler.applyStyle(btnAdditionalDataLabel, ViewStyler.TextStyle.LABEL);
        additionalDataButton = view.findViewById(R.id.item_detail_btn_additional_data);
        additionalDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdditionalData();
            }
        });
        TextView notesHeaderLabel = (TextView) view.findViewById(R.id.item_detail_notes_header_label);
        ViewStyler.applyStyle(notesHeaderLabel, ViewStyler.TextStyle.TITLE);
        TextView btnNotesLabel = (TextView) view.findViewById(R.id.item_detail_btn_notes_label);
        ViewStyler.applyStyle(btnNotesLabel, ViewStyler.TextStyle.LABEL);
        view.findViewById(R.id.item_detail_btn_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null note tells openNote to create a new note instead of editing one.
                openNote(null);
            }
        });
        // This screen never offers the nearby section; the container is hidden whatever the poi
        // is.
        view.findViewById(R.id.item_detail_btn_near_container).setVisibility(View.GONE);

        // prepare map
        ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.item_detail_map_container);
        // The map preview and its buttons are set up only when the chosen layout includes a map
        // container.
        if (mapContainer != null) {
            TextView btnMapsLabel = (TextView) view.findViewById(R.id.item_detail_btn_maps);
            ViewStyler.applyStyle(btnMapsLabel, ViewStyler.TextStyle.LABEL)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigate();
                        }
                    });

            // prepare the map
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
            mapController.attach(getActivity(), mapContainer, null);
            // Added after the map is attached, so it sits on top of it; consuming every touch and
            // generic motion event keeps gestures from ever reaching the map.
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
                    // Reads the poi field at click time, so it opens the poi resolved further down
                    // in this method.
                    MapDetailActivity.start(v.getContext(), poi);
                }
            });
        }

        // show content
        poi = ManifestRepository.getInstance().getPoiById(getArguments().getInt("ACTIVITY_EXTRA_ITEM_ID"));
        // When the id is unknown, the views keep their layout defaults, nothing is loaded and the
        // host activity is not notified.
        if (poi != null) {
            if (getArguments().getBoolean("ARG_IS_ROUTE_ITEM", false)) {
                // The route values are written onto the poi before it is given to the map
                // controller and the loaders below.
                poi.position = getArguments().getInt("ARG_ROUTE_ITEM_POSITION");
                poi.markerResId = getArguments().getInt("ARG_ROUTE_ITEM_MARKER_RES_ID");
                poi.markerTextColorRes = getArguments().getInt("ARG_ROUTE_ITEM_MARKER_TEXT_COLOR_RES_ID");
            }

            titleView.setText(poi.getTitle());
            typeView.setText(poi.getTagsLabel(false, false));
            // The tags line collapses when the label comes back empty, e.g. a poi with no tags.
            typeView.setVisibility(typeView.getText().length() > 0 ? View.VISIBLE : View.GONE);
            placeView.setText(poi.getPlaceLabel(getActivity()));
            AppConfig.TagItem rating = AppConfig.getInstance().getRateTag(poi.rating);
            // A rating row appears only when the config maps the value to a tag with a non-zero
            // disabled icon; the icon is tinted with the poi's own color. Pricing below uses the
            // same rule.
            if (rating != null && rating.disabledIconRes != 0) {
                ratingView.setImageResource(rating.disabledIconRes);
                ratingView.setColorFilter(poi.getColor(getActivity()));
                ratingView.setVisibility(View.VISIBLE);
            } else {
                ratingView.setVisibility(View.GONE);
            }
            AppConfig.TagItem pricing = AppConfig.getInstance().getPriceTag(poi.price);
            if (pricing != null && pricing.disabledIconRes != 0) {
                pricingView.setImageResource(pricing.disabledIconRes);
                pricingView.setColorFilter(poi.getColor(getActivity()));
                pricingView.setVisibility(View.VISIBLE);
            } else {
                pricingView.setVisibility(View.GONE);
            }
            // An advertising description uses its own block with a label built from the poi title,
            // and the plain description container is hidden; the else branch does the reverse.
            if (poi.advDescription) {
                advDescriptionLabel.setText(getResources().getString(R.string.adv_description, poi.getTitle()));
                AbsDetailActivity.setRichText(advDescriptionView, poi.getDescription());
                descriptionContainer.setVisibility(View.GONE);
                advContainer.setVisibility(View.VISIBLE);
                if (!poi.hasBooking()) {
                    View advDescriptionContainer = advContainer.findViewById(R.id.item_detail_adv_description_container);
                    // Without a booking button, only the bottom padding is reduced to the small
                    // margin; left, top and right padding are kept as they are.
                    advDescriptionContainer.setPadding(advDescriptionContainer.getPaddingLeft(), advDescriptionContainer.getPaddingTop(),
                            advDescriptionContainer.getPaddingRight(),
                            getResources().getDimensionPixelSize(R.dimen.item_detail_margin_xs));
                    advBookingButton.setVisibility(View.GONE);
                }
            } else {
                AbsDetailActivity.setRichText(descriptionView, poi.getDescription());
                advContainer.setVisibility(View.GONE);
                descriptionContainer.setVisibility(View.VISIBLE);
                if (!poi.hasBooking()) {
                    bookingButton.setVisibility(View.GONE);
                }
            }
            // The booking.com block is only hidden here, never shown, so its visibility when a
            // link exists comes from the layout.
            if (!poi.hasBookingDotCom()) {
                bookingDotComContainer.setVisibility(View.GONE);
            }
            if (mapController != null) {
                // A one-element list makes the preview map show just this poi.
                List<TCIPoi> highlighted = new ArrayList<>();
                highlighted.add(poi);
                mapController.setPois(highlighted);
            }

            // current poi prizes
            loadPrizes();

            // current poi discount
            discountContainer.removeAllViews();
            if (poi.discount) {
                View discountView = LayoutInflater.from(discountContainer.getContext()).
                        inflate(R.layout.detail_activity_tci_discount_item, discountContainer, false);
                TextView header = (TextView) discountView.findViewById(R.id.item_detail_tci_discount_item_header);
                ViewStyler.applyStyle(header, ViewStyler.TextStyle.LABEL);
                header.setText(poi.getDiscountDescription());
                TextView label = (TextView) discountView.findViewById(R.id.item_detail_tci_discount_item_label);
                ViewStyler.applyStyle(label, ViewStyler.TextStyle.TITLE);
                label.setText(R.string.tci_discount_label);
                discountContainer.addView(discountView);
            }

            loadServices();
            loadAdditionalData();
            loadNotes();

            // Only a standalone poi notifies a PoiDetailActivity host here; for route stops the
            // pager fragment reports the selected page through its own showPoi.
            if (!getArguments().getBoolean("ARG_IS_ROUTE_ITEM", false)) {
                PoiDetailActivity activity = getActivity() instanceof PoiDetailActivity ? ((PoiDetailActivity) getActivity()) : null;
                if (activity != null) {
                    activity.showPoi(poi);
                }
            }
        }
        // The inflated view is returned even when no poi was found.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the fragment is resumed; onPause stops them before
        // calling super.
        if (mapController != null) {
            mapController.startLocationUpdates();
        }
        if (pendingNotesRefresh) {
            // The flag is cleared before the reload so that later resumes do not rebuild the list
            // again.
            pendingNotesRefresh = false;
            loadNotes();
        }
    }

    @Override
    public void onPause() {
        if (mapController != null) {
            mapController.stopLocationUpdates();
        }
        super.onPause();
    }

    /**
     * Rebuilds the prize rows from scratch, adding nothing unless the poi is awarded. Each tag
     * resolved from the poi's prizes value against the configured prize tags becomes one row with
     * a fixed header, the tag label and its enabled icon, which is left untinted unlike the rating
     * and service icons.
     */
    private void loadPrizes() {
        prizesContainer.removeAllViews();
        if (poi.awarded) {
            AppConfig config = AppConfig.getInstance();
            String prizes = poi.prizes;
            for (AppConfig.TagItem t : AppConfig.resolveTags(config.prizeTags, prizes, false)) {
                View view = LayoutInflater.from(prizesContainer.getContext()).
                        inflate(R.layout.detail_activity_tci_prize_item, prizesContainer, false);
                TextView header = (TextView) view.findViewById(R.id.item_detail_tci_prize_item_header);
                ViewStyler.applyStyle(header, ViewStyler.TextStyle.LABEL);
                header.setText(R.string.tci_prize_header);
                TextView label = (TextView) view.findViewById(R.id.item_detail_tci_prize_item_label);
                ViewStyler.applyStyle(label, ViewStyler.TextStyle.TITLE);
                label.setText(t.getLabel());
                ImageView image = (ImageView) view.findViewById(R.id.item_detail_tci_prize_item_image);
                image.setImageResource(t.enabledIconRes);
                prizesContainer.addView(view);
            }
        }
    }

    /**
     * Shows at most the configured number of service rows and a button that opens the full list.
     * For example, with a limit of 4 and 6 services, 4 rows are shown and the button is visible;
     * with 3 services, 3 rows are shown and the button is hidden. With no services, the whole
     * block is hidden.
     */
    private void loadServices() {
        final List<AppConfig.TagItem> services = AppConfig.getInstance().getServiceTags(poi.services);
        if (services.size() <= 0) {
            // hide services block
            servicesContainer.setVisibility(View.GONE);
            return;
        }

        // refresh data
        final ViewGroup listContainer = (ViewGroup) servicesContainer.findViewById(R.id.item_detail_services_container);
        listContainer.removeAllViews();
        // The limit comes from an integer resource, so it can vary with the resource
        // configuration.
        int maxItems = getResources().getInteger(R.integer.cfg_detail_services_limit);
        int count = Math.min(maxItems, services.size());
        int color = ContextCompat.getColor(getActivity(), R.color.text_color_light_high);
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.services_list_item, listContainer, false);
            TextView label = ViewStyler.applyStyle((TextView) view.findViewById(R.id.services_list_item_label), ViewStyler.TextStyle.BODY);
            label.setText(services.get(i).getLabel());
            ((ImageView) view.findViewById(R.id.services_list_item_image)).setImageResource(services.get(i).disabledIconRes);
            ((ImageView) view.findViewById(R.id.services_list_item_image)).setColorFilter(color);
            listContainer.addView(view);
        }
        // The button appears only when some services did not fit under the limit.
        servicesButton.setVisibility(services.size() > count ? View.VISIBLE : View.GONE);
        servicesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the block only when the poi has neither additional data nor children. Every child gets
     * a row that opens that child's own detail screen, while the additional data rows are capped
     * by the configured limit the same way services are, with the button revealing the rest.
     */
    private void loadAdditionalData() {
        if (!poi.hasAdditionalData() && !poi.hasChildren()) {
            additionalDataContainer.setVisibility(View.GONE);
            return;
        }

        // refresh data
        int color = ContextCompat.getColor(getActivity(), R.color.text_color_light_high);
        final ViewGroup childsListContainer = (ViewGroup) additionalDataContainer.findViewById(R.id.item_detail_additional_data_childs_container);
        childsListContainer.removeAllViews();
        boolean isFirstChild = true;
        for (final TCIPoi child : poi.getChildren()) {
            View view = LayoutInflater.from(childsListContainer.getContext()).inflate(R.layout.list_item_detail_child, childsListContainer, false);
            // Only the first child row keeps its top divider, so stacked rows do not draw two
            // lines between them.
            if (!isFirstChild) {
                // hide the divider top
                view.findViewById(R.id.list_item_detail_child_divider_top).setVisibility(View.GONE);
            } else {
                isFirstChild = false;
            }
            TextView label = (TextView) view.findViewById(R.id.list_item_detail_child_name);
            ViewStyler.applyStyle(label, ViewStyler.TextStyle.BODY);
            label.setText(child.getTitle());
            label = (TextView) view.findViewById(R.id.list_item_detail_child_city);
            ViewStyler.applyStyle(label, ViewStyler.TextStyle.BODY);
            label.setText(child.getCityLabel(view.getContext()));
            ((ImageView) view.findViewById(R.id.list_item_detail_child_arrow)).setColorFilter(color);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new PoiDetailActivity for the child instead of changing this
                    // fragment.
                    PoiDetailActivity.start(v.getContext(), child);
                }
            });
            childsListContainer.addView(view);
        }

        final ViewGroup listContainer = (ViewGroup) additionalDataContainer.findViewById(R.id.item_detail_additional_data_container);
        listContainer.removeAllViews();
        final List<TCIDBSerializables.AdditionalData.AdditionalDataItem> additionalData = poi.getAdditionalData();
        int maxItems = getResources().getInteger(R.integer.cfg_detail_additional_data_limit);
        // For example, with a limit of 5 and 2 items, both are shown and the button below stays
        // hidden; with 8 items, 5 are shown and the button is visible.
        int count = Math.min(maxItems, additionalData.size());
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.additional_data_list_item, listContainer, false);
            TextView label = ViewStyler.applyStyle((TextView) view.findViewById(R.id.additional_data_list_item_label), ViewStyler.TextStyle.BODY);
            label.setText(TCIPoi.getAdditionalDataItemFormattedLabel(additionalData.get(i)));
            ((ImageView) view.findViewById(R.id.additional_data_list_item_image)).setImageResource(TCIPoi.getAdditionalDataItemIcon(getActivity(), additionalData.get(i)));
            ((ImageView) view.findViewById(R.id.additional_data_list_item_image)).setColorFilter(color);
            listContainer.addView(view);
        }
        additionalDataButton.setVisibility(additionalData.size() > count ? View.VISIBLE : View.GONE);
        additionalDataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the notes list from the repository on every call, at creation and after returning
     * from the note editor. A null or empty result leaves the list empty.
     */
    private void loadNotes() {
        final ViewGroup listContainer = (ViewGroup) notesContainer.findViewById(R.id.item_detail_notes_container);
        listContainer.removeAllViews();
        final List<TCINote> notes = ManifestRepository.getInstance().getNotesForPoi(getActivity(), poi);
        if (notes != null && notes.size() > 0) {
            View view = null;
            int colorArrow = ContextCompat.getColor(getActivity(), R.color.text_color_light_medium);
            for (final TCINote note : notes) {
                // Each new row makes the previous row's divider visible, so only the last row has
                // none. For example, with 3 notes the first two rows show a divider.
                if (view != null) {
                    View divider = view.findViewById(R.id.notes_detail_list_item_divider);
                    divider.setVisibility(View.VISIBLE);
                }

                view = LayoutInflater.from(listContainer.getContext()).inflate(R.layout.notes_detail_list_item, listContainer, false);
                TextView label = ViewStyler.applyStyle((TextView) view.findViewById(R.id.notes_detail_list_item_title), ViewStyler.TextStyle.SUBTITLE);
                label.setText(note.title);
                label = ViewStyler.applyStyle((TextView) view.findViewById(R.id.notes_detail_list_item_text), ViewStyler.TextStyle.BODY);
                label.setText(note.text);
                label = ViewStyler.applyStyle((TextView) view.findViewById(R.id.notes_detail_list_item_date_label), ViewStyler.TextStyle.BODY);
                label.setText(note.getLastModificationLabel(getActivity()));
                ((ImageView) view.findViewById(R.id.notes_detail_list_item_arrow)).setColorFilter(colorArrow);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNote(note);
                    }
                });
                listContainer.addView(view);
            }
        }
    }

    protected final void openBooking() {
        poi.openBooking(getActivity());
    }

    protected final void openBookingDotCom() {
        poi.openBookingDotCom(getActivity());
    }

    protected final void openServices() {
        ServicesActivity.start(getActivity(), poi);
    }

    protected final void openAdditionalData() {
        AdditionalDataActivity.start(getActivity(), poi);
    }

    protected final void openNote(TCINote note) {
        // Acts only when the host is a PoiDetailActivity and checkFavoritesAccess passes; under
        // any other host, or when access is refused, nothing happens and no refresh is queued.
        if (getActivity() instanceof PoiDetailActivity && ((PoiDetailActivity) getActivity()).checkFavoritesAccess(R.string.home_activity_favorites_notes_access_required_label)) {
            // Set before the editor starts so that onResume reloads the notes when the user comes
            // back.
            pendingNotesRefresh = true;
            if (note == null) {
                NoteActivity.startNewNote(getActivity(), poi);
            } else {
                NoteActivity.startEditNote(getActivity(), note);
            }
        }
    }

    protected final void navigate() {
        poi.navigate(getActivity());
    }
}
