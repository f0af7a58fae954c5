/*
 * Swaps osmdroid marker icons between a normal and a selected look, for single POI markers and for
 * cluster markers, keeping at most one selected marker of each kind. Drawables are loaded lazily
 * per section name and cached in two maps, one per look. Selecting a marker first deselects the
 * one held before, restoring its normal icon and closing its info window. Cluster icons are drawn
 * anew each time by copying the bitmap for section "all" and painting the cluster size on it with
 * paints prepared by configure, which must run before any cluster is selected or deselected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.views.overlay.Marker;

public final class MarkerIconManager
{
	protected Marker selectedMarker = null;
	protected TCIPoi selectedPoi = null;
	
	protected Marker clusterMarker = null;
	
	protected float offsetX, offsetY;
	
	protected Paint whiteTextPaint, coloredTextPaint;
	
	protected Map<String, Drawable> normalIcons = new HashMap<>();
	protected Map<String, Drawable> selectedIcons = new HashMap<>();
	
	public final void setSelected(Context context, Marker m, TCIPoi p, boolean shouldSelect)
	{
		// The recursive deselect passes the stored marker, which is null when nothing was selected
		// yet, so the recursion stops here.
		if (m == null || p == null)
			return;
		
		cacheIcons(context, p.section, p.getMarker(),
			p.getMarkerSelected());
		
		if (shouldSelect)
		{
			setSelected(context, selectedMarker, selectedPoi, false);
			
			selectedMarker = m;
			selectedPoi    = p;
			if (selectedPoi.showNumberedMarker())
				selectedMarker.setIcon(ViewStyler.createBadgeDrawable(context, selectedPoi.position.intValue(),
					selectedPoi.markerResId.intValue(), selectedPoi.markerTextColorRes.intValue()));
			else
				selectedMarker.setIcon(selectedIcons.get(selectedPoi.section));
			selectedMarker.showInfoWindow();
		}
		else
		{
			// Deselecting clears the stored selection even when m is not the marker that was
			// stored.
			if (p.showNumberedMarker())
				m.setIcon(ViewStyler.createBadgeDrawable(context, p.position.intValue(),
					p.markerResId.intValue(), p.markerTextColorRes.intValue()));
			else
				m.setIcon(normalIcons.get(p.section));
			
			m.closeInfoWindow();
			
			selectedMarker = null;
			selectedPoi    = null;
		}
	}
	
	public final void setClusterSelected(Context context, Marker m, boolean shouldSelect)
	{
		if (m == null)
			return;
		
		// Cluster icons use the fixed section key "all"; both of its resources must resolve to
		// BitmapDrawables, because drawClusterCount works on their bitmaps.
		cacheIcons(context, "all", AppConfig.getInstance().getMarkerUnselected("all"),
			AppConfig.getInstance().getMarkerSelected("all"));
		
		if (shouldSelect)
		{
			setClusterSelected(context, clusterMarker, false);
			
			clusterMarker = m;
			drawClusterCount(context, clusterMarker,
				((BitmapDrawable) selectedIcons.get("all")).getBitmap(),
				offsetX, offsetY, coloredTextPaint);
			clusterMarker.showInfoWindow();
		}
		else
		{
			drawClusterCount(context, m,
				((BitmapDrawable) normalIcons.get("all")).getBitmap(),
				offsetX, offsetY, whiteTextPaint);
			m.closeInfoWindow();
			
			clusterMarker = null;
		}
	}

	private void cacheIcons(Context context, String section, int normal, int selected)
	{
		// A resource id of 0 caches null, and since the check uses containsKey, that null entry
		// stays and the resource is not looked up again for that section.
		if (!normalIcons.containsKey(section))
			normalIcons.put(section,
				(normal == 0) ? null : ContextCompat.getDrawable(context, normal));
		
		if (!selectedIcons.containsKey(section))
			selectedIcons.put(section,
				(selected == 0) ? null : ContextCompat.getDrawable(context, selected));
	}
	
	public final void configure(final Context context, final float offsetX, final float offsetY,
		final Paint textPaint)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		// Both paints start as copies of the caller's paint, keeping its size and typeface; the
		// unselected cluster count is drawn in white, the selected one in the colour of section
		// "all".
		whiteTextPaint = new TextPaint(textPaint);
		whiteTextPaint.setColor(Color.WHITE);
		
		coloredTextPaint = new TextPaint(textPaint);
		coloredTextPaint.setColor(AppConfig.getInstance().getSectionColor(context, "all"));
	}

	private static void drawClusterCount(Context context, Marker m,
			Bitmap base, float offsetX, float offsetY, Paint textPaint)
	{
		// The base is drawn onto a new bitmap of the same size and config, so the cached drawable
		// is never painted on.
		Bitmap clusterBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
			base.getConfig());
		Canvas canvas = new Canvas(clusterBitmap);
		canvas.drawBitmap(base, 0.0f, 0.0f, null);
		
		// The marker's related object must be a StaticCluster; its size becomes the caption.
		String caption = (String.valueOf(((StaticCluster) m.getRelatedObject()).getSize())); 
		
		// Ascent is negative, so this sum is usually negative, and subtracting half of it moves
		// the baseline down to centre the text on the offset point: with height 100, offsetY 0.5,
		// ascent -20 and descent 5, textHeight is -15, -15 / 2 is -7 in integer division, and the
		// baseline lands at 50 + 7 = 57.
		int textHeight = (int) (textPaint.descent()  + textPaint.ascent());
		
		canvas.drawText(caption, clusterBitmap.getWidth() * offsetX,
			clusterBitmap.getHeight() * offsetY - textHeight / 2, textPaint);
		
		m.setIcon(new BitmapDrawable(context.getResources(), clusterBitmap));
	}
}
