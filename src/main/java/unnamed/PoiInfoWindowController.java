/*
 * Drives a single osmdroid info window bubble for map markers, showing either a result count for a
 * cluster marker or a POI's name and city, plus a loaded image for POIs whose adv flag is set.
 * init creates the bubble from its layout and finds and styles its views, so it must run before
 * bind or any opening. When the bubble opens, the inner window resolves the marker to a POI
 * through the supplied resolver and calls bind; on close it clears the bound marker and POI, which
 * the getters then return as null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public final class PoiInfoWindowController
{	
	public interface PoiResolver
	{
		public TCIPoi resolve(Object marker);
	}
	
	protected PoiResolver resolver;
	
	protected PoiBubbleInfoWindow infoWindow; 
	protected View rootView;
	
	protected ImageView   imageView;
	protected TextView    nameLabel, cityLabel, clusterLabel;

	protected Marker      marker;
	protected TCIPoi      poi;
	
	public final PoiInfoWindowController init(MapView map, PoiResolver resolver)
	{
		this.resolver = resolver;
		
		infoWindow = new PoiBubbleInfoWindow(map);
		rootView = infoWindow.getView();
		
		imageView       = (ImageView) rootView.findViewById(R.id.map_poi_info_window_image);
		clusterLabel    = ViewStyler.applyTypeface ((TextView) rootView.findViewById(R.id.map_poi_info_window_cluster_label), ViewStyler.FontSlot.custom5);
		nameLabel       = ViewStyler.applyTypeface ((TextView) rootView.findViewById(R.id.map_poi_info_window_name),          ViewStyler.FontSlot.custom5);
		cityLabel       = ViewStyler.applyTypeface ((TextView) rootView.findViewById(R.id.map_poi_info_window_city),          ViewStyler.FontSlot.custom1);

		return this;
	}
	
	public final PoiInfoWindowController bind(Marker m, TCIPoi p)
	{
		this.marker = m;
		
		// Cluster markers are recognised by their related object; the bound POI becomes null and
		// only the count label is shown, filled with the cluster size.
		if (marker.getRelatedObject() instanceof StaticCluster)
		{
			this.poi = null;
			clusterLabel.setText(rootView.getResources().getString(R.string.search_results_plural,
				String.valueOf(((StaticCluster) marker.getRelatedObject()).getSize())));
			nameLabel.setVisibility(View.GONE);
			cityLabel.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			
			clusterLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			// For any other marker p must be non-null, since its title and city are read at once;
			// the image stays hidden until a load succeeds or fails.
			this.poi = p;
			nameLabel.setText(poi.getTitle());
			cityLabel.setText(poi.getCityLabel(rootView.getContext()));
	
			clusterLabel.setVisibility(View.GONE);
			nameLabel   .setVisibility(View.VISIBLE);
			cityLabel   .setVisibility(View.VISIBLE);
			imageView   .setVisibility(View.GONE);
			
			if (poi.adv)
			{
				// A load that ends after another marker was bound leaves the bubble alone.
				final TCIPoi loadingPoi = poi;
				ImageFileManager.getInstance().loadImage(
					rootView.getContext(), poi.getImage(), new ImageFileManager.FailureListener()
				{
					@Override
					public final void onLoadingCancelled(String url, View view)
					{
						// Because onClose sets poi to null, a load that ends after the bubble
						// closed is ignored as well.
						if (poi == loadingPoi) showPlaceholderImage();			
					}
	
					@Override
					public final void onLoadingFailed(String url, View view, FailReason failReason)
					{
						if (poi == loadingPoi) showPlaceholderImage();
					}
	
					@Override
					public final void onLoadingComplete(String url, View view, Bitmap logo)
					{
						if (poi != loadingPoi)
							return;
						// A completed load without a bitmap is treated like a failure.
						if (logo == null)
							showPlaceholderImage();
						else
						{
							imageView.setImageBitmap(logo);
							imageView.setVisibility(View.VISIBLE);
						}
					}
	
					@Override
					public final void onLoadingStarted(String url, View view) { }
					
	
					@Override
					public void onLoadingFailedWithReason(String url, View view,
						FailReason failReason, int imageResId)
					{
						if (poi == loadingPoi) showPlaceholderImage();
					}
				});
			}
		}
		
		return this;
	}

	protected final void showPlaceholderImage()
	{
		imageView.setImageResource(R.drawable.ph_loading_images);
		imageView.setVisibility(View.VISIBLE);
	}
	
	public final View getRootView()
	{
		return rootView;
	}
	
	public final InfoWindow getInfoWindow()
	{
		return infoWindow;
	}
	
	public final Marker getMarker()
	{
		return marker;
	}
	
	public final TCIPoi getPoi()
	{
		return poi;
	}
	
	final class PoiBubbleInfoWindow extends InfoWindow
	{
		public PoiBubbleInfoWindow(MapView mapView)
		{
			// InfoWindow inflates the bubble's view from this layout; init reads it back through
			// getView.
			super(R.layout.map_poi_info_window, mapView);
		}

		@Override
		public final void onClose()
		{
			marker = null;
			poi = null;
		}

		@Override
		public final void onOpen(final Object obj)
		{
			// Openings without a resolver, or for objects that are not markers, leave the previous
			// binding in place.
			if (resolver == null || !(obj instanceof Marker))
				return;
			
			bind((Marker) obj, resolver.resolve(obj));
		}
	}
}
