/*
 * Supplies the four top-level tab pages to a view pager, one per TabType constant, using the page
 * position as the constant's ordinal.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class TabPagerAdapter extends FragmentStatePagerAdapter
{
	public enum TabType
	{
		KIND_FIRST, KIND_SECOND, KIND_THIRD, KIND_FOURTH
	}
	
	public TabPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public final Fragment getItem(int position)
	{
		Fragment fragment = null;
		// The position indexes TabType.values(), so the enum order fixes the tab order; since
		// every constant has a case, the default branch is not reached for positions below
		// getCount.
		switch (TabType.values()[position])
		{
			case KIND_FIRST:
				fragment = GuidePageFragment.newInstance();
				break;
			case KIND_SECOND:
				fragment = SearchFragment.newInstance("all", SearchFragment.FilterMode.GROUPED);
				break;
			case KIND_THIRD:
				fragment = FavoritesPageFragment.newInstance();
				break;
			case KIND_FOURTH:
				fragment = OtherPageFragment.newInstance();
				break;
			default:
				fragment = new Fragment();
				break;
		}
		return fragment;
	}

	@Override
	public final int getCount()
	{
		return TabType.values().length;
	}
}
