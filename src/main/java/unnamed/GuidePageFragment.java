/*
 * Hosts the guide tabs: a ViewPager with one GuideContentFragment per root navigation node, tabs
 * linked to it, and a full-page background image for each guide. Switching pages cross-fades the
 * background by alternating between two stacked ImageViews. The header is sized to a percentage of
 * the page height once layout is known. Back navigation from the host is handed to the content
 * fragment of the current page through canGoBack and goBack, and refreshGuides rebuilds the pages
 * when the node list changes.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;

public final class GuidePageFragment extends BaseMessageFragment {
    protected ImageView firstImage;
    protected ImageView secondImage;

    protected ViewPager guidePager;
    protected GuidePagerAdapter guidePagerAdapter;
    protected TabLayout guideTabLayout;

    public static GuidePageFragment newInstance() {
        return new GuidePageFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_guide_page, container, false);

        firstImage = (ImageView) view.findViewById(R.id.home_guide_image_0);
        secondImage = (ImageView) view.findViewById(R.id.home_guide_image_1);
        // Only the first image starts visible; the cross-fade uses visibility to tell which image
        // is currently shown.
        secondImage.setVisibility(View.INVISIBLE);

        guidePager = (ViewPager) view.findViewById(R.id.home_guide_pager);
        if (guidePager != null) {
            guideTabLayout = (TabLayout) view.findViewById(R.id.home_guide_tablayout);
            if (guideTabLayout != null) {
                // The second argument lets the tabs follow adapter changes, so the tab titles are
                // rebuilt when refreshGuides reloads the nodes.
                guideTabLayout.setupWithViewPager(guidePager, true);
            }

            guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public final void onPageSelected(int pageIndex) {
                    // Each page has its own background; the pager position indexes the same node
                    // list as the adapter.
                    showGuideBackground(guidePagerAdapter.getNode(pageIndex), true);
                }

                @Override
                public final void onPageScrollStateChanged(int state) {

                }
            });
            guidePagerAdapter = new GuidePagerAdapter(getChildFragmentManager());
            guidePager.setAdapter(guidePagerAdapter);
            // Every page stays alive off screen, so each guide keeps its own node stack while the
            // user switches tabs.
            guidePager.setOffscreenPageLimit(guidePagerAdapter.getCount());

            ViewStyler.applyTypefaceToTree(guideTabLayout, ViewStyler.FontSlot.custom3, true);
        }

        // The first background is set without a transition; if the node list is empty, getNode
        // returns null and the placeholder image is used.
        showGuideBackground(guidePagerAdapter.getNode(0), false);

        updateHeaderHeight(view.findViewById(R.id.guides_page_header), view);

        return view;
    }

    protected final void updateHeaderHeight(final View headerView, final View view) {
        // A height of 0 means layout has not run yet; the check repeats every 250 ms until the
        // view has a size.
        if (view.getHeight() <= 0) {
            // layout hasn't been computed yet
            view.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    updateHeaderHeight(headerView, view);
                }
            }, 250);
        } else {
            // Example: a 1600 px page with a 40 percent setting gets a 640 px header; the division
            // by 100.0f keeps the fraction in floating point.
            headerView.getLayoutParams().height = (int) (view.getHeight() *
                    (view.getResources().getInteger(R.integer.cfg_home_guides_page_header_height_percent) / 100.0f));
            headerView.requestLayout();
        }
    }

    public final boolean canGoBack() {
        try {
            // instantiateItem returns the fragment already held for the current page, so this asks
            // the live content fragment and creates none; any failure counts as no way back.
            final Object item = guidePagerAdapter.instantiateItem(guidePager, guidePager.getCurrentItem());
            if (item != null) {
                if (item instanceof GuideContentFragment) {
                    return ((GuideContentFragment) item).canGoBack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private int getBackgroundResId(TCINavigationTreeNode node) {
        try {
            // getIdentifier looks up a drawable by the node's background name and returns 0 when
            // no such drawable exists; both that case and any exception fall through to the
            // loading placeholder.
            final int resId = getResources().getIdentifier(node.background, "drawable", guidePager.getContext().getPackageName());
            if (resId != 0) {
                // exists in package
                return resId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // background not found or no background
        return R.drawable.ph_loading_images;
    }

    /**
     * Asks the current page's content fragment to go up one level; callers are expected to check
     * canGoBack first.
     */
    public final void goBack() {
        try {
            final Object item = guidePagerAdapter.instantiateItem(guidePager, guidePager.getCurrentItem());
            if (item != null) {
                if (item instanceof GuideContentFragment) {
                    ((GuideContentFragment) item).popNode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void showGuideBackground(TCINavigationTreeNode node, boolean useTransition) {
        if (!useTransition) {
            // just set the current image
            firstImage.setImageResource(getBackgroundResId(node));
            secondImage.setImageResource(getBackgroundResId(node));
        } else {
            // transition
            final ImageView toImageView;
            final ImageView fromImageView;

            // Whichever image is visible is the one to fade out, so the two images swap roles on
            // each transition.
            if (firstImage.getVisibility() == View.VISIBLE) {
                fromImageView = firstImage;
                toImageView = secondImage;
            } else {
                fromImageView = secondImage;
                toImageView = firstImage;
            }

            // The outgoing image is brought to the front and the new background is set on the
            // image behind it, so fading it out reveals the new one.
            fromImageView.bringToFront();
            toImageView.setImageResource(getBackgroundResId(node));

            final Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            a.setDuration(250);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    toImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    fromImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {

                }
            });
            fromImageView.startAnimation(a);
        }
    }


    /**
     * Reloads the nodes, which recreates every page, and then resets the offscreen limit and tab
     * fonts for the new tab count.
     */
    public final void refreshGuides() {
        guidePagerAdapter.reloadNodes();
        guidePager.setOffscreenPageLimit(guidePagerAdapter.getCount());
        ViewStyler.applyTypefaceToTree(guideTabLayout, ViewStyler.FontSlot.custom3, true);
    }
}
