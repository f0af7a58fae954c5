/*
 * Turns the navigation node list from AppConfig into ViewPager pages, one GuideContentFragment per
 * root node with that node already pushed, titled by the node title. reloadNodes fetches the list
 * again and rebuilds all pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;

import java.util.List;

public final class GuidePagerAdapter extends FragmentStatePagerAdapter {
    protected List<TCINavigationTreeNode> nodes;

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
        nodes = AppConfig.getInstance().getNavigationNodes();
    }

    @Override
    public final int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate each fragment after
        // notifyDataSetChanged, so reloaded nodes always get fresh pages.
        return POSITION_NONE;
    }

    @Override
    public final Fragment getItem(int position) {
        return GuideContentFragment.newInstance().pushNode(nodes.get(position));
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return nodes.get(position).title;
    }

    @Override
    public final int getCount() {
        return nodes == null ? 0 : nodes.size();
    }

    /**
     * Returns null for a missing list or an out-of-range position rather than throwing.
     */
    public final TCINavigationTreeNode getNode(int position) {
        TCINavigationTreeNode node = null;
        try {
            node = nodes.get(position);
        } catch (Exception e) {

        }

        return node;
    }

    public final void reloadNodes() {
        nodes = AppConfig.getInstance().getNavigationNodes();
        notifyDataSetChanged();
    }
}
