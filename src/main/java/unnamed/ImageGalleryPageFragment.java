/*
 * Shows one page of a media gallery: a still image, which can be pinch-zoomable, or a YouTube
 * video's thumbnail with a play badge. newInstance packs the page index, the title and URL arrays
 * and the zoom flag into the arguments, and onCreate reads them back. onCreateView picks the URL
 * to load, sets up either zooming or a tap that opens the fullscreen gallery, and asks
 * ImageFileManager for the bitmap. The load listener then hides the progress view and places the
 * result in the plain or the zoomable image view, depending on the zoom flag and on whether the
 * page is a video.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.ui.mediagallery.MediaGalleryFullscreenActivity;

public final class ImageGalleryPageFragment extends BaseMessageFragment
{
	/**
	 * currentItem must index into urls. Every page gets the full title and URL arrays, so a tap
	 * can open the fullscreen gallery at its own position.
	 */
	public static ImageGalleryPageFragment newInstance(int currentItem,
		String[] titles, String[] urls, boolean zoomable)
	{
		ImageGalleryPageFragment frag = new ImageGalleryPageFragment();
		Bundle args = new Bundle();
		
		// These keys must match the ones read back in onCreate.
		args.putStringArray("ARG_TITLES",       titles);
		args.putInt        ("ARG_CURRENT_ITEM", currentItem);
		args.putStringArray("ARG_ITEMS",        urls);
		args.putBoolean    ("ARG_ZOOMABLE",     zoomable);
		
		frag.setArguments(args);
		return frag;
	}
	
	protected ImageView               imageView;
	protected SubsamplingScaleImageView zoomableImageView;
	protected View                    progressBar;
	
	protected boolean zoomable;
	
	protected String[] titles;
	protected String[] urls;
	
	protected int currentIndex;

	protected boolean isVideo;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		titles = getArguments().getStringArray("ARG_TITLES");
		urls   = getArguments().getStringArray("ARG_ITEMS");
		currentIndex      = getArguments().getInt("ARG_CURRENT_ITEM");
		zoomable          = getArguments().getBoolean("ARG_ZOOMABLE");
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.images_gallery_page, container, false);
		imageView = (ImageView) v.findViewById(R.id.images_gallery_page_image);
		zoomableImageView = (SubsamplingScaleImageView) v.findViewById(R.id.images_gallery_page_zoomable_image);

		progressBar = v.findViewById (R.id.images_gallery_page_progress);
		
		String url;
		
		// A non-null thumbnail URL marks the entry as a YouTube video; that thumbnail, not the
		// entry's own URL, is what gets loaded, and the play badge is made visible.
		if ((url = AppUtils.getYoutubeThumbnailUrl(urls[currentIndex])) != null)
		{
			isVideo = true;
			ImageView play = (ImageView) v.findViewById(R.id.images_gallery_page_video_icon);
			play.setImageResource(R.drawable.ic_youtube);
			play.setVisibility(View.VISIBLE);
		}
		else
		{
			isVideo = false;
			url = urls[currentIndex];
		}
		
		// Only a zoomable still image gets pinch and double-tap zoom, and it gets no click
		// listener, so tapping it does not open the fullscreen gallery; videos and non-zoomable
		// images open it at this page's index instead.
		if (!isVideo && zoomable)
		{
			// Both zoom limits come from integer resources.
			zoomableImageView.setMaxScale(getResources().getInteger(R.integer.cfg_zoomable_image_max_scale));
			zoomableImageView.setDoubleTapZoomScale(getResources().getInteger(R.integer.cfg_zoomable_image_double_tap_scale));
			zoomableImageView.setZoomEnabled(true);
		}
		else
		{
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					MediaGalleryFullscreenActivity.start(getActivity(), titles, urls, currentIndex);
				}
			});
		}
		
		// The single load call targets imageView; which view finally shows the bitmap is decided
		// in onLoadingComplete.
		ImageFileManager.getInstance().display(v.getContext(), url,
			imageView, new ImageFileManager.FailureListener()
		{
			@Override
			public final void onLoadingStarted(String imageUri, View view)
			{
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public final void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public final void onLoadingFailedWithReason(String imageUri, View view,
				FailReason failReason, int drawableRes)
			{
				// This failure carries a fallback drawable, which is shown fitted inside the page
				// in place of the image.
				progressBar.setVisibility(View.INVISIBLE);
				
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageResource(drawableRes);
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				progressBar.setVisibility(View.INVISIBLE);
				
				// Zoomable video pages show the thumbnail fitted in imageView, zoomable images go
				// to the subsampling view, which gets an explicit exception for a null bitmap, and
				// non-zoomable pages crop the bitmap to fill imageView.
				if (zoomable)
				{
					if (isVideo)
					{
						imageView.setScaleType(ScaleType.FIT_CENTER);
						imageView.setImageBitmap(loadedImage);
						imageView.setVisibility(View.VISIBLE);
					}
					else
					{
						if (loadedImage == null)
							throw new NullPointerException("Bitmap must not be null");
						zoomableImageView.setImage(ImageSource.bitmap(loadedImage));
						zoomableImageView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setImageBitmap(loadedImage);
					imageView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public final void onLoadingCancelled(String imageUri, View view)
			{
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		
		return v;
	}
}
