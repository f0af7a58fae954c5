/*
 * Supplies one PoiDetailFragment per place in the list given to setPois, built from the place id,
 * position and marker resources. Giving a new list recreates all pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.List;

public final class PoiPagerAdapter extends FragmentStatePagerAdapter {
    protected List<TCIPoi> pois;

    public PoiPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public final void setPois(List<TCIPoi> pois) {
        this.pois = pois;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemPosition(Object object) {
        // Every page counts as gone, so the pager recreates all fragments after setPois.
        return POSITION_NONE;
    }

    @Override
    public final Fragment getItem(int position) {
        final TCIPoi poi = pois.get(position);
        return PoiDetailFragment.newInstance(poi.id, poi.position, poi.markerResId, poi.markerTextColorRes);
    }

    public final int indexOfPoiId(int poiId) {
        // Integer.MIN_VALUE marks an id that is not in the list or a list not yet set; callers
        // must check for it before using the index.
        int index = Integer.MIN_VALUE;
        if (pois != null) {
            for (int i = 0; i < pois.size(); i++) {
                if (poiId == pois.get(i).id) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public final TCIPoi getPoi(int position) {
        // Returns null when the list is unset or the position is out of range, as the exception is
        // swallowed.
        TCIPoi poi = null;
        try {
            poi = pois.get(position);
        } catch (Exception e) {

        }

        return poi;
    }

    @Override
    public final int getCount() {
        return pois == null ? 0 : pois.size();
    }
}
