/*
 * Shows the user's favourite places and notes in a staggered grid, or a placeholder when the user
 * is logged out or has nothing saved. onCreateView builds the grid, the adapter and the
 * placeholder views, and updatePlaceholder decides which of the two is visible. updatePlaceholder
 * runs at view creation, on every resume and after each mode switch through showPois or showNotes.
 * Each run reloads the favourites and notes from ManifestRepository into the adapter, so the list
 * is never updated in place. The adapter's content mode picks the placeholder text and the list's
 * top padding.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.PoiDetailActivity;
import com.selsaria.tci.ui.detail.RouteDetailActivity;
import com.selsaria.tci.ui.detail.SheetDetailActivity;
import com.selsaria.tci.ui.home.adapters.FavoritesListAdapter;
import com.selsaria.tci.ui.login.LoginActivity;
import com.selsaria.tci.ui.notes.NoteActivity;

public final class FavoritesPageFragment extends BaseMessageFragment {
    protected RecyclerView favoritesRecyclerView;
    protected StaggeredGridLayoutManager favoritesLayoutManager;
    protected FavoritesListAdapter favoritesAdapter;
    protected View placeholderContainer;
    protected TextView placeholderLabel;
    protected View placeholderLoginButton;

    public static FavoritesPageFragment newInstance() {
        return new FavoritesPageFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_favorites_page, container, false);

        favoritesRecyclerView = ViewStyler.tintEdgeEffects((RecyclerView) view.findViewById(R.id.favorites_recycler_view));
        // The column count comes from an integer resource, with a separate value for tablets, so
        // the grid width can change without code changes.
        final int cols = getResources().getInteger(isTablet ? R.integer.cfg_page_grid_cols_tablet : R.integer.cfg_page_grid_cols_smartphone);
        favoritesLayoutManager = new StaggeredGridLayoutManager(cols, StaggeredGridLayoutManager.VERTICAL);
        favoritesRecyclerView.setLayoutManager(favoritesLayoutManager);
        // Clicks are handled in an anonymous subclass so they can reach this fragment's context
        // and activity.
        favoritesAdapter = new FavoritesListAdapter(favoritesRecyclerView.getContext()) {
            @Override
            public final void onPoiClicked(final TCIPoi poi) {
                final FavoritesPageFragment fragment = FavoritesPageFragment.this;
                // Routes are checked before sheets, so a place that reports both opens the route
                // detail; anything that is neither opens the generic place detail.
                if (poi.isRoute()) {
                    RouteDetailActivity.start(fragment.getContext(), poi);
                } else if (poi.isSheet()) {
                    SheetDetailActivity.start(fragment.getContext(), poi);
                } else {
                    PoiDetailActivity.start(fragment.getContext(), poi);
                }
            }

            @Override
            public final void onNoteClicked(final TCINote note) {
                NoteActivity.startEditNote(FavoritesPageFragment.this.getActivity(), note);
            }
        };
        favoritesRecyclerView.setAdapter(favoritesAdapter);

        placeholderContainer = view.findViewById(R.id.favorites_placeholder_container);
        placeholderLabel = ViewStyler.applyTypeface((TextView) view.findViewById(R.id.favorites_placeholder_label), ViewStyler.FontSlot.custom1);
        placeholderLoginButton = ViewStyler.applyTypeface((TextView) view.findViewById(R.id.favorites_placeholder_btn_login), ViewStyler.FontSlot.custom3);
        placeholderLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.start(view.getContext(), true, FavoritesPageFragment.this.isTablet);
            }
        });

        // Sets the right state before the first draw; onResume repeats it so the page reflects a
        // login or logout done in another screen.
        updatePlaceholder();

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        updatePlaceholder();
    }

    public final void showPois() {
        // The adapter is null until onCreateView has run; the mode switch is then skipped, and
        // updatePlaceholder below does nothing either.
        if (favoritesAdapter != null) {
            favoritesAdapter.setContentMode(FavoritesListAdapter.ContentMode.POIS);
        }

        updatePlaceholder();
    }

    public final void showNotes() {
        if (favoritesAdapter != null) {
            favoritesAdapter.setContentMode(FavoritesListAdapter.ContentMode.NOTES);
        }

        updatePlaceholder();
    }

    public final void updatePlaceholder() {
        // Every view used here is assigned in onCreateView, so this one check covers all of them.
        if (favoritesRecyclerView != null) {
            if (!AccountManager.isLoggedIn(getActivity())) {
                favoritesRecyclerView.setVisibility(View.INVISIBLE);
                // When logged out, the label matches the current mode (favourite places or notes)
                // and the login button is shown.
                placeholderLabel.setText(favoritesAdapter.getContentMode().equals(FavoritesListAdapter.ContentMode.POIS) ?
                        R.string.home_activity_favorites_access_required_label :
                        R.string.home_activity_favorites_notes_access_required_label);
                placeholderLoginButton.setVisibility(View.VISIBLE);
                placeholderContainer.setVisibility(View.VISIBLE);
            } else {
                // Clears first so that favourites and notes are not appended on top of the
                // previous load.
                favoritesAdapter.clear();
                favoritesAdapter.setItems(ManifestRepository.getInstance().getFavoritePois(getActivity()));
                favoritesAdapter.addNotes(ManifestRepository.getInstance().getNotes(getActivity()));

                // When logged in with nothing to show, the empty text is used and the login button
                // is removed from layout with GONE.
                if (favoritesAdapter.getItemCount() <= 0) {
                    favoritesRecyclerView.setVisibility(View.INVISIBLE);
                    placeholderLabel.setText(favoritesAdapter.getContentMode().equals(FavoritesListAdapter.ContentMode.POIS) ?
                            R.string.home_activity_favorites_empty_label :
                            R.string.home_activity_favorites_notes_empty_label);
                    placeholderLoginButton.setVisibility(View.GONE);
                    placeholderContainer.setVisibility(View.VISIBLE);
                } else {
                    placeholderContainer.setVisibility(View.INVISIBLE);
                    favoritesRecyclerView.scrollToPosition(0);
                    // Only the top padding changes: 0 in POIS mode, common_padding_s in notes
                    // mode; the other sides keep their current values.
                    favoritesRecyclerView.setPadding(
                            favoritesRecyclerView.getPaddingLeft(),
                            favoritesAdapter.getContentMode().equals(FavoritesListAdapter.ContentMode.POIS) ? 0 : getResources().getDimensionPixelSize(R.dimen.common_padding_s),
                            favoritesRecyclerView.getPaddingRight(),
                            favoritesRecyclerView.getPaddingBottom());
                    favoritesRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
