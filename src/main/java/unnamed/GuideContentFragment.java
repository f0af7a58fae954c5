/*
 * Lets the user walk down a tree of navigation nodes inside one guide page, keeping the path in a
 * stack whose first entry is the root and whose last is the node on screen. ROUTE_LIST nodes are
 * listed in the multi-column contentRecyclerView; NODE and SECTION nodes are listed in the
 * single-column list inside cardView. One GuidesListAdapter is moved between the two lists as
 * needed. pushNodeWithAnimation and popNode change the stack, and transitionContent redraws,
 * cross-fading between the two lists and fading the back button in or out when animated. Node
 * clicks either go deeper in the tree or open a search, a sheet or a route screen.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.ui.detail.RouteDetailActivity;
import com.selsaria.tci.ui.detail.SheetDetailActivity;
import com.selsaria.tci.ui.home.adapters.GuidesListAdapter;
import com.selsaria.tci.ui.search.SearchResultsActivity;

import java.util.LinkedList;
import java.util.List;

public final class GuideContentFragment extends BaseMessageFragment {
    protected View cardView;
    protected RecyclerView cardRecyclerView;
    protected RecyclerView contentRecyclerView;
    protected View backButton;
    protected TextView backLabel;
    protected StaggeredGridLayoutManager cardLayoutManager;
    protected StaggeredGridLayoutManager contentLayoutManager;
    protected GuidesListAdapter guidesAdapter;
    protected TCINavigationTreeNode currentNode;
    /**
     * Path from the root node to currentNode; the root is never popped, so a size of 1 means there
     * is no way back.
     */
    protected List<TCINavigationTreeNode> nodeStack;

    public static GuideContentFragment newInstance() {
        GuideContentFragment fragment = new GuideContentFragment();
        // Kept across a configuration change such as a rotation, so the page keeps its node stack.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_guide_page_content, container, false);

        cardView = view.findViewById(R.id.card_view);
        cardRecyclerView = ViewStyler.tintEdgeEffects((RecyclerView) view.findViewById(R.id.card_view_recycler_view));

        contentRecyclerView = ViewStyler.tintEdgeEffects((RecyclerView) view.findViewById(R.id.recycler_view));

        cardLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        contentLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        contentRecyclerView.setLayoutManager(contentLayoutManager);
        cardRecyclerView.setLayoutManager(cardLayoutManager);

        backLabel = ViewStyler.applyTypeface((TextView) view.findViewById(R.id.home_guide_btn_back_label), ViewStyler.FontSlot.custom3);
        ViewStyler.setStatefulTextColor(backLabel, R.color.text_color_light_high);

        backButton = view.findViewById(R.id.home_guide_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                popNode();
            }
        });

        // pushNode may be called before the view exists, as the pager adapter does, and then draws
        // nothing; this call draws that node once the views are built.
        transitionContent(false, false);

        return view;
    }

    /**
     * Pushes without animation and returns this fragment, so a new instance can be created and
     * given its root in one expression.
     */
    public final GuideContentFragment pushNode(TCINavigationTreeNode node) {
        return pushNodeWithAnimation(node, false, false);
    }

    private GuideContentFragment pushNodeWithAnimation(TCINavigationTreeNode node, final boolean animate, final boolean goingBack) {
        currentNode = node;
        if (nodeStack == null) {
            nodeStack = new LinkedList<>();
        }

        // The pushed node is both currentNode and the stack top, which canGoBack and popNode
        // depend on.
        nodeStack.add(currentNode);
        transitionContent(animate, goingBack);

        return this;
    }

    private void transitionContent(final boolean animate, final boolean goingBack) {
        // Without a view or a node there is nothing to draw; the stack is still updated, and
        // onCreateView redraws later.
        if (contentRecyclerView != null && currentNode != null) {
            final View outView;
            final View targetView;
            final RecyclerView targetRecyclerView;

            final boolean canGoBack = canGoBack();
            if (!animate) {
                // applies only when animate == false
                updateBackButton(animate, canGoBack);

                switch (currentNode.getType()) {
                    case ROUTE_LIST:
                        cardView.setVisibility(View.INVISIBLE);
                        contentRecyclerView.setVisibility(View.VISIBLE);
                        // The route list uses the page grid column count, with a separate value
                        // for tablets, while the card list always stays at one column.
                        contentLayoutManager.setSpanCount(
                                getResources().getInteger(!isTablet ? R.integer.cfg_page_grid_cols_smartphone : R.integer.cfg_page_grid_cols_tablet));
                        showGuideList(contentRecyclerView);
                        break;
                    case NODE:
                    case SECTION:
                        contentRecyclerView.setVisibility(View.INVISIBLE);
                        cardView.setVisibility(View.VISIBLE);
                        showGuideList(cardRecyclerView);
                        break;
                }

                return;
            } else {
                // Picks the view to fade out, the view to reveal and the list that receives the
                // adapter. Node types other than the three handled return here with no change on
                // screen.
                switch (currentNode.getType()) {
                    case ROUTE_LIST:
                        outView = cardView;
                        targetView = contentRecyclerView;
                        targetRecyclerView = contentRecyclerView;
                        contentLayoutManager.setSpanCount(
                                getResources().getInteger(!isTablet ? R.integer.cfg_page_grid_cols_smartphone : R.integer.cfg_page_grid_cols_tablet));
                        break;
                    case NODE:
                    case SECTION:
                        // Going back from a route list to a node fades out the route list; in
                        // every other case the card view fades out, even when it is also the
                        // target, so it fades and slides back in with new content.
                        if (goingBack && contentRecyclerView.getVisibility() == View.VISIBLE) {
                            outView = contentRecyclerView;
                        } else {
                            outView = cardView;
                        }

                        targetView = cardView;
                        targetRecyclerView = cardRecyclerView;

                        break;
                    default:
                        return;
                }

                // fillAfter keeps the outgoing view at zero opacity once the 150 ms fade has
                // ended, until the incoming view starts its own animation.
                final Animation a = AnimationUtils.loadAnimation(outView.getContext(), android.R.anim.fade_out);
                a.setDuration(150);
                a.setFillAfter(true);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                        // At the root the back button fades out at the same time as the content;
                        // otherwise it is updated only when the fade ends, so its label changes
                        // together with the new content.
                        if (!canGoBack) {
                            updateBackButton(animate, canGoBack);
                        }
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        if (canGoBack) {
                            updateBackButton(animate, canGoBack);
                        }

                        showRecyclerWithAnimation(targetRecyclerView, targetView, goingBack);
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {

                    }
                });
                outView.startAnimation(a);
            }
        }
    }

    /**
     * Creates the shared adapter on first use, attached to whichever list is shown first; after
     * that it is moved to the requested list only when that list does not already hold it.
     */
    private void showGuideList(RecyclerView recyclerView) {
        if (guidesAdapter == null) {
            guidesAdapter = new GuidesListAdapter(recyclerView.getContext()) {
                @Override
                public final void onPoiClicked(TCIPoi poi) {
                    RouteDetailActivity.start(GuideContentFragment.this.getContext(), poi);
                }

                @Override
                public final void onNodeClicked(TCINavigationTreeNode node) {
                    GuideContentFragment.this.onNodeClicked(node);
                }
            };

            recyclerView.setAdapter(guidesAdapter);
        } else {
            if (guidesAdapter != recyclerView.getAdapter()) {
                // Clears the adapter's old content before it is attached to the other list.
                guidesAdapter.clearAdapter();
                recyclerView.setAdapter(guidesAdapter);
            }
        }

        // Loads the current node's children into the adapter and scrolls to the top, so a list
        // reused for another node does not keep the old scroll position.
        guidesAdapter.setNode(currentNode);
        recyclerView.scrollToPosition(0);
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected final void showRecyclerWithAnimation(final RecyclerView recyclerView,
                                                   final View invisibleView,
                                                   final boolean goingBack) {
        showGuideList(recyclerView);
        // makeInAnimation slides the view in from the left when going back and from the right when
        // going forward.
        final Animation a = AnimationUtils.makeInAnimation(invisibleView.getContext(), goingBack);
        a.setFillAfter(true);
        invisibleView.startAnimation(a);
    }

    /**
     * Without animation, visibility follows canGoBack() and not the flag passed in. With
     * animation, the flag picks a fade in or a fade out.
     */
    protected final void updateBackButton(boolean animate, final boolean canGoBack) {
        if (!animate) {
            // button must be hidden or shown without animation
            if (canGoBack()) {
                backLabel.setText(currentNode.title);
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }

            return;
        }

        // Both fades make the button visible when they start, so a fade out is seen; at the end a
        // fade out sets GONE, and fillAfter holds the final opacity in between.
        final Animation a = AnimationUtils.loadAnimation(backButton.getContext(), canGoBack ? android.R.anim.fade_in : android.R.anim.fade_out);
        a.setDuration(150);
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                if (canGoBack) {
                    // The label shows the title of the node now on screen; pressing the button
                    // returns to its parent.
                    backLabel.setText(getCurrentTitle());
                }

                backButton.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                if (!canGoBack) {
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });
        backButton.startAnimation(a);
    }

    protected final boolean canGoBack() {
        // The root stays in the stack, so going back needs at least two entries.
        return nodeStack != null && nodeStack.size() > 1;
    }

    protected final String getCurrentTitle() {
        return currentNode.title;
    }

    /**
     * Expects at least two entries. It drops the current node, then takes the parent off as well
     * so that pushing it again restores it as currentNode with a backward animation. Example:
     * stack [A, B, C] becomes [A, B], then [A], then [A, B] with B on screen.
     */
    protected final void popNode() {
        nodeStack.remove(nodeStack.size() - 1);
        pushNodeWithAnimation(nodeStack.remove(nodeStack.size() - 1), true, true);
    }

    protected final void onNodeClicked(TCINavigationTreeNode node) {
        final TCIPoi poi;
        final TCINavigationTreeNode rootNode;
        // Tree nodes are navigated inside this page with a forward animation; the other handled
        // types open a separate activity, and any other type is ignored.
        switch (node.getType()) {
            case ROUTE_LIST:
            case NODE:
            case SECTION:
                this.pushNodeWithAnimation(node, true, false);
                break;
            case POI_LIST:
                // get first element in stack
                rootNode = nodeStack != null && nodeStack.size() > 0 ? nodeStack.get(0) : null;
                // The search needs the section of the root node; with an empty stack nothing
                // opens.
                if (rootNode != null) {
                    SearchResultsActivity.start(getActivity(), node, rootNode.section);
                }
                break;
            case SHEET:
                poi = node.getPoi();
                // A sheet node without a place shows a generic error message instead of opening
                // the detail screen.
                if (poi != null) {
                    SheetDetailActivity.start(getActivity(), poi);
                } else {
                    showMessage(R.string.common_undefined_error, true);
                }
                break;
        }
    }
}
