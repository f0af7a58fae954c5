/*
 * Feeds a view pager one ImageGalleryPageFragment per URL, each built with the full title and URL
 * arrays and its own position. Returning POSITION_NONE together with generation-tagged item ids
 * makes the pager drop old pages and build new fragments after setMediaItems.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selsaria.tci.core.data.pojo.TCIDBSerializables;

public final class MediaGalleryPagerAdapter extends FragmentPagerAdapter
{
	protected String[] urls = null;
	protected String[] titles;
	protected boolean zoomable;
	// Bumped on each new set of items, so cached pages are not taken for the new ones.
	protected int generation;
	
	public MediaGalleryPagerAdapter(FragmentManager fm, boolean zoomable)
	{
		super(fm);
		
		this.zoomable = zoomable;
	}

	@Override
	public final int getCount()
	{
		return (urls == null) ? 0 : urls.length;
	}

	@Override
	public final Fragment getItem(int position)
	{
		return ImageGalleryPageFragment.newInstance(position, titles, urls, zoomable);
	}

	@Override
	public final int getItemPosition(Object object)
	{
		// Every page is rebuilt when the items change.
		return POSITION_NONE;
	}

	@Override
	public final long getItemId(int position)
	{
		// The generation fills the upper 32 bits and the position the lower ones, so ids differ
		// across item sets: generation 2, position 3 gives 2 * 2^32 + 3 = 8589934595.
		return ((long) generation << 32) + position;
	}

	public final void setMediaItems(TCIDBSerializables.MediaItem[] mediaItems)
	{
		if (urls != null)   urls = null;
		if (titles != null) titles = null;
		
		// A null array leaves both arrays null, so getCount reports 0.
		if (mediaItems != null)
		{
			urls = new String[mediaItems.length];
			titles = new String[mediaItems.length];
			
			for (int i = 0; i < mediaItems.length; ++i)
			{
				titles[i] = mediaItems[i].title;
				urls  [i] = mediaItems[i].url;
			}
		}
		
		++generation;
		notifyDataSetChanged();
	}
	
	public final void setUrls(String[] urls)
	{
		this.urls = urls;
		notifyDataSetChanged();
	}
}
