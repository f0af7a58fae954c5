/*
 * Builds a panel of POI results from views found in a given container: a list, a background view
 * behind it and a button that brings the list back. attach must run first. It sets the list's
 * adapter and forwards clicks to onPoiSelected. On tablets it shows the list at once. Otherwise it
 * builds chained slide animations, a header that hides the list when touched, and drag and scroll
 * listeners that resize the background. showResults and hideResults share the animating flag so
 * that calls made mid-animation are dropped. setPois and setGroupedPois refill the adapter and
 * then reset the background through applyOffset.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.pois.adapters.PoiListAdapter;

import java.util.List;
import java.util.Map;

/**
 * A panel holding the search results poi list,
 * adapter, styling and management logic
 */
public abstract class SearchResultsPanel {

    /**
     * Toggle (show or hide) listener
     */
    public interface ToggleListener {
        /**
         * Triggered by the toggle show or hide
         *
         * @param isShow true if we are showing, false if we are hiding
         */
        void onToggle(boolean isShow);
    }

    /**
     * Set by attach and returned by getContainer; null until attach has run.
     */
    protected ViewGroup container;

    // a listener for the show/hide events
    protected ToggleListener listener;

    // the list containing the results
    protected RecyclerView recyclerView;

    // the recycler adapter
    protected PoiListAdapter adapter;

    // a simple background for the list
    protected View backgroundView;

    // the button used to show the list, if we hide it
    protected View showButton;

    // track vertical offsets in order to reflect
    // background resizings
    protected int scrollOffset;

    // the total vertical height of the recycler
    protected int recyclerHeight;

    // the height of the header
    protected int headerHeight;

    // the layout manager
    protected StaggeredGridLayoutManager layoutManager;

    // animations
    protected Animation showButtonShowAnim;
    /**
     * Built only in attach's non-tablet branch and null on tablets. The hide chain runs
     * recyclerHideAnim and backgroundHideAnim together, and showButtonShowAnim then starts when
     * the recycler hide ends. The show chain runs showButtonHideAnim, and its end starts
     * recyclerShowAnim and backgroundShowAnim.
     */
    protected Animation showButtonHideAnim;
    protected Animation recyclerShowAnim;
    protected Animation recyclerHideAnim;
    protected Animation backgroundShowAnim;
    protected Animation backgroundHideAnim;

    // whether animations are currently ongoing
    protected boolean animating;

    /**
     * Attaches the panel to a layout
     *
     * @param ctx       the context
     * @param container the viewgroup for this panel
     * @return the instance
     */
    public final SearchResultsPanel attach(@NonNull Context ctx,
                                           @NonNull ViewGroup container,
                                           ToggleListener listener) {

        this.container = container;
        this.backgroundView = container.findViewById(R.id.recycler_view_bg_view);
        // Reset on every attach so a stale flag cannot block the first showResults or hideResults
        // call.
        this.animating = false;
        this.listener = listener;

        // initialize the recyclerView
        this.recyclerView = (RecyclerView) this.container.findViewById(R.id.recycler_view);
        // tintEdgeEffects returns the view it styled, so the field is reassigned with its result.
        this.recyclerView = ViewStyler.tintEdgeEffects(this.recyclerView);
        // Kept hidden until showResults makes it visible, either directly or through
        // recyclerShowAnim.
        this.recyclerView.setVisibility(View.INVISIBLE);

        // layout manager
        this.layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);

        // adapter
        this.recyclerView.setAdapter(this.adapter = new PoiListAdapter(this.recyclerView.getContext()) {
            @Override
            public final void onPoiClick(TCIPoi poi) {
                // Item clicks go to the abstract onPoiSelected, so each subclass decides what a
                // selection does.
                onPoiSelected(poi);
            }
        });

        // the button used to show the results on mobile
        this.showButton = ViewStyler.applyTypeface(
                (TextView) this.container.findViewById(R.id.btn_show_recycler_view),
                ViewStyler.FontSlot.custom3
        );

        //
        // if we are on tablet, show the recycler always.
        //
        if (AppUtils.isTablet(ctx.getResources())) {
            // Tablets get no header, so the list starts at the top and stays shown.
            // showResults(false) still calls onBeforeShow first, and the show button is hidden and
            // gets no click listener.
            this.adapter.setHeaderView(null);
            this.recyclerView.scrollToPosition(0);
            this.showResults(false);
            this.showButton.setVisibility(View.INVISIBLE);
        } else {
            //
            // show or hide the recycler view?
            //
            this.showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Dropped by showResults while a hide or show chain is still running.
                    showResults(true);
                }
            });
            // Moving RELATIVE_TO_PARENT in y from 0 to 1 slides the list down by one full parent
            // height, e.g. 800px in an 800px parent, over 300ms.
            this.recyclerHideAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f
            );
            this.recyclerHideAnim.setDuration(300);
            this.recyclerHideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    // Set here and cleared only when showButtonShowAnim ends, so the whole hide
                    // chain blocks new show and hide calls.
                    animating = true;
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // A TranslateAnimation does not move the view's layout position. Making the
                    // list invisible at the end keeps it from snapping back into place.
                    recyclerView.setVisibility(View.INVISIBLE);
                    // Hiding the list hands off to the button sliding back in, which is the last
                    // step of the hide chain.
                    showButton.startAnimation(showButtonShowAnim);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            this.backgroundHideAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f
            );
            this.backgroundHideAnim.setDuration(300);
            this.backgroundHideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // Same reason as for the list: without this the background would reappear at
                    // its layout position.
                    backgroundView.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            // Moving RELATIVE_TO_SELF in y from 1 to 0 slides the button up from one of its own
            // heights below into place, over 150ms.
            this.showButtonShowAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
            );
            this.showButtonShowAnim.setDuration(150);
            this.showButtonShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    // Made visible at the start so that its slide-in can be seen. The listener
                    // receives true at this point, which is the end of a hide.
                    showButton.setVisibility(View.VISIBLE);
                    if (SearchResultsPanel.this.listener != null) {
                        SearchResultsPanel.this.listener.onToggle(true);
                    }
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The end of the hide chain; show and hide calls are accepted again.
                    animating = false;
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            this.showButtonHideAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
            );
            this.showButtonHideAnim.setDuration(150);
            this.showButtonHideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    // Starts the show chain and blocks other calls. The listener receives false as
                    // the button begins to leave.
                    animating = true;
                    if (SearchResultsPanel.this.listener != null) {
                        SearchResultsPanel.this.listener.onToggle(false);
                    }
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // Once the button has slid out, the list and the background slide in together.
                    showButton.setVisibility(View.INVISIBLE);
                    recyclerView.startAnimation(recyclerShowAnim);
                    backgroundView.startAnimation(backgroundShowAnim);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            // Moving from 1 to 0 relative to the parent brings the view up from one parent height
            // below, over 300ms.
            this.recyclerShowAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f
            );
            this.recyclerShowAnim.setDuration(300);
            this.recyclerShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    // Visible at the start so the slide-in is drawn. The chain's flag is cleared
                    // only when this animation ends.
                    recyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The end of the show chain; show and hide calls are accepted again.
                    animating = false;
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            this.backgroundShowAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f
            );
            this.backgroundShowAnim.setDuration(300);
            this.backgroundShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    backgroundView.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {

                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });

            //
            // inflate the header
            //
            final PoiListAdapter adapter = this.adapter;
            // Final locals let the anonymous listeners below use them. This ViewGroup-typed local
            // shadows the recyclerView field.
            final ViewGroup recyclerView = this.recyclerView;
            // Inflating against the list gives the header proper layout params, while attachToRoot
            // false leaves its placement to the adapter.
            final View header = LayoutInflater.from(recyclerView.getContext()).inflate(
                    R.layout.search_results_list_header,
                    recyclerView,
                    false
            );
            header.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // On a press the parent is told not to intercept, and a visible list is
                    // hidden. Release or cancel gives interception back to the parent.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            recyclerView.requestDisallowInterceptTouchEvent(true);
                            if (SearchResultsPanel.this.recyclerView.getVisibility() == View.VISIBLE) {
                                hideResults(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            recyclerView.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning true consumes every header event, so touches on the header never
                    // scroll the list.
                    return true;
                }
            });

            // Sizes the header and shows the list without animation. This may be retried until the
            // list has been measured.
            this.sizeHeader(header, recyclerView, true);

            adapter.setHeaderView(header);

            DragTouchListener touchListener = new DragTouchListener(this.recyclerView);
            touchListener.offsetListener = new DragTouchListener.OffsetListener() {
                @Override
                public final void onOffset(float offset) {
                    // A drag at or past scrollThreshold hides the list, but only when it is
                    // visible and no chain is running. The background then shrinks by the drag,
                    // e.g. a scrollOffset of 600 with an offset of 40 gives 560.
                    if (!animating && recyclerView.getVisibility() == View.VISIBLE && offset >= scrollThreshold) {
                        hideResults(true);
                    }
                    backgroundView.getLayoutParams().height = scrollOffset - (int) offset;
                    backgroundView.requestLayout();
                }
            };

            // used to keep track of the background view
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // scrollOffset grows by each dy, so the background tracks the scrolled
                    // content. After applyOffset sets 700, scrolling by 50 makes it 750.
                    scrollOffset += dy;
                    backgroundView.getLayoutParams().height = scrollOffset;
                    backgroundView.requestLayout();
                }
            });

            this.recyclerView.setOnTouchListener(touchListener);
        }

        // Returns the same instance so calls can be chained after attach.
        return this;
    }

    // the drag offset from which the recycler gets hidden
    protected float scrollThreshold;

    /**
     * Before layout the list's height is 0 or less, so this re-posts itself every 250ms until the
     * list is measured. It then derives the header height, the drag threshold and the background
     * offset, and shows or hides the list without animation.
     */
    protected final void sizeHeader(final View header,
                                    final View recyclerView,
                                    final boolean show) {
        this.recyclerHeight = recyclerView.getHeight();
        if (this.recyclerHeight <= 0) {
            recyclerView.postDelayed(
                    new Runnable() {
                        @Override
                        public final void run() {
                            sizeHeader(header, recyclerView, show);
                        }
                    },
                    250
            );
        } else {
            Resources res = recyclerView.getResources();
            // The header takes a configured percentage of the list height, e.g. 30 percent of
            // 1000px gives 300px.
            this.headerHeight = (int) ((res.getInteger(R.integer.cfg_search_results_header_height_percent) / 100f) * this.recyclerHeight);
            // Integer division happens before the float is stored, so 300 gives 20 and 310 also
            // gives 20.
            this.scrollThreshold = this.headerHeight / 15;
            header.getLayoutParams().height = this.headerHeight;
            header.requestLayout();

            // we need to reapply the final offset
            this.applyOffset();

            // Uses the non-animated paths, which are still ignored if a chain is running.
            if (show) {
                showResults(false);
            } else {
                hideResults(false);
            }
        }
    }

    /**
     * Call this method to show the search result view
     */
    protected final synchronized void showResults(boolean animate) {

        // A running chain makes both show and hide a no-op, even when no animation is requested.
        // Both methods synchronize on the panel instance.
        if (animating) return;

        // call back
        this.onBeforeShow();

        // show results
        if (!animate) {
            this.showButton.setVisibility(View.INVISIBLE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.backgroundView.setVisibility(View.VISIBLE);
        } else {
            // An animated show only starts the button's exit, and the end listener of that
            // animation brings in the list and background.
            this.showButton.startAnimation(this.showButtonHideAnim);
        }
    }

    /**
     * Call this method to hid the search results view
     */
    protected final synchronized void hideResults(boolean animate) {

        if (animating) return;

        if (!animate) {
            this.recyclerView.setVisibility(View.INVISIBLE);
            this.backgroundView.setVisibility(View.INVISIBLE);
            this.showButton.setVisibility(View.VISIBLE);
        } else {
            // The background and the list leave together, and the button returns only after
            // recyclerHideAnim ends.
            this.backgroundView.startAnimation(this.backgroundHideAnim);
            this.recyclerView.startAnimation(this.recyclerHideAnim);
        }
    }

    /**
     * Applies a top padding to the recycler view,
     * keeping the current one when null
     *
     * @param topPadding the top padding
     */
    public final void setTopPadding(Integer topPadding) {
        // Before attach there is no list, and the call does nothing.
        if (this.recyclerView != null) {
            this.recyclerView.setPadding(
                    this.recyclerView.getPaddingLeft(),
                    topPadding != null ? topPadding : this.recyclerView.getPaddingTop(),
                    this.recyclerView.getPaddingRight(),
                    this.recyclerView.getPaddingBottom()
            );
        }
    }

    /**
     * Sets the pois to show
     *
     * @param pois the pois
     */
    public final void setPois(final List<TCIPoi> pois) {
        // The adapter is cleared right away, while the new items and the offset reset wait until
        // the list's next posted run.
        this.adapter.clear();
        this.recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                SearchResultsPanel.this.adapter.addPois(pois);
                SearchResultsPanel.this.applyOffset();
            }
        });
    }

    /**
     * Sets the grouped pois to show
     *
     * @param groupedPois the grouped pois
     */
    public final void setGroupedPois(final Map<AppConfig.Section, List<TCIPoi>> groupedPois) {
        // Same sequence as setPois, using the adapter's grouped mode.
        this.adapter.clear();
        this.recyclerView.post(new Runnable() {
            @Override
            public final void run() {
                SearchResultsPanel.this.adapter.setGroupedPois(groupedPois);
                SearchResultsPanel.this.applyOffset();
            }
        });
    }

    /**
     * Sets the background to the list area below the header, e.g. 1000 - 300 = 700. It also
     * restarts scrollOffset from that value so later scroll deltas add to it, and scrolls back to
     * the top. Until sizeHeader has measured, both heights are 0 and so is the background. On
     * tablets sizeHeader never runs, so they stay 0.
     */
    private void applyOffset() {
        this.scrollOffset = this.recyclerHeight - this.headerHeight;
        this.backgroundView.getLayoutParams().height = this.scrollOffset;
        this.backgroundView.requestLayout();
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * Allows inheriting classes to manage the result selection
     *
     * @param poi the poi selected
     */
    public abstract void onPoiSelected(TCIPoi poi);

    /**
     * Allows inheriting classes to process the panel before it is shown
     */
    public abstract void onBeforeShow();

    /**
     * @return the container view
     */
    public final View getContainer() {
        return this.container;
    }
}
