/*
 * Supplies tutorial pages to a pager, creating a new TutorialPageFragment for each position from
 * the matching text and image entries.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private String[] texts;
    private int[] imageResIds;

    private int count;


    public TutorialPagerAdapter(FragmentManager fm, String[] texts, int[] imageResIds) {
        super(fm);

        this.texts = texts;
        this.imageResIds = imageResIds;

        // The page count follows imageResIds, so texts must be at least as long or getItem throws
        // for the later positions.
        this.count = imageResIds.length;
    }


    @Override
    public final Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(texts[position], imageResIds[position]);
    }

    @Override
    public final int getCount() {
        return count;
    }

}
