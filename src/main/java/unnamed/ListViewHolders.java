/*
 * Builds and holds the row views for several RecyclerView lists. Each nested holder has a static
 * create method that inflates its layout, and a private constructor that looks up the child views
 * once and sets their typefaces through ViewStyler. Holders that handle clicks keep an
 * ItemClickListener. On a click they pass it whatever model their field holds at that moment, so a
 * model must be stored before the row can be tapped. Some holders leave the model and views in
 * public fields for the adapter to fill, while PoiViewHolder and RouteViewHolder fill their own
 * views in bind.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIDBSerializables;
import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;

public final class ListViewHolders
{

  /**
   * Has no click handling and no bind method. The adapter reaches the views, dividers and item
   * through the public fields.
   */
  public static final class AdditionalDataViewHolder extends RecyclerView.ViewHolder
  {
    public ImageView imageView;
    public TextView labelView;
    public View divider;
    public View headerDivider;
    public View footerDivider;
    public TCIDBSerializables.AdditionalData.AdditionalDataItem item;

    /**
     * Passing parent with attachToRoot false gives the row layout params suited to the parent,
     * while leaving it to RecyclerView to attach the view.
     */
    public static AdditionalDataViewHolder create(ViewGroup parent)
    {
      return new AdditionalDataViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.additional_data_list_item,
                      parent,
                      false));
    }

    private AdditionalDataViewHolder(View itemView)
    {
      super(itemView);

      headerDivider = itemView.findViewById(R.id.additional_data_list_item_header_divider);
      footerDivider = itemView.findViewById(R.id.additional_data_list_item_footer_divider);
      imageView = (ImageView) itemView.findViewById(R.id.additional_data_list_item_image);
      // Tints whatever drawable is later set on the icon with one fixed color from the resources.
      imageView.setColorFilter(
              ContextCompat.getColor(
                      itemView.getContext(),
                      R.color.text_color_light_high));
      labelView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.additional_data_list_item_label),
              ViewStyler.FontSlot.custom1);

      divider = itemView.findViewById(R.id.additional_data_list_item_divider);
    }
  }

  /**
   * The note field is public and is read only when the row is clicked, so the adapter must assign
   * it during binding.
   */
  public static final class NoteViewHolder extends RecyclerView.ViewHolder
  {
    private ItemClickListener listener;
    public TCINote note;
    public TextView headerLabel;
    public TextView dateView;
    public TextView titleView;
    public TextView textView;

    public static NoteViewHolder create(ViewGroup parent, ItemClickListener listener)
    {
      return new NoteViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.list_item_note,
                      parent,
                      false),
              listener);
    }

    private NoteViewHolder(View itemView, ItemClickListener listener)
    {
      super(itemView);

      this.listener = listener;
      headerLabel = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.notes_list_item_header_label),
              ViewStyler.FontSlot.custom5);
      dateView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.notes_list_item_date_label),
              ViewStyler.FontSlot.custom1);
      titleView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.notes_list_item_title),
              ViewStyler.FontSlot.custom2);
      textView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.notes_list_item_text),
              ViewStyler.FontSlot.custom1);

      // The listener gets the note the row holds at click time, not at construction, so a recycled
      // row reports its current note. A null listener makes clicks do nothing.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (NoteViewHolder.this.listener != null)
            NoteViewHolder.this.listener.onNoteClicked(note);
        }
      });
    }
  }

  /**
   * Unlike the note and section holders, the model here is private and set only through bind, so
   * bind must run before the first click can report a poi.
   */
  public static final class PoiViewHolder extends RecyclerView.ViewHolder
  {
    private ItemClickListener listener;
    private TCIPoi poi;
    private ImageView imageView;
    private TextView typeView;
    private ImageView ratingIcon;
    private ImageView priceIcon;
    private TextView nameView;
    private TextView cityView;
    private TextView distanceView;

    public static PoiViewHolder create(ViewGroup parent, ItemClickListener listener)
    {
      return new PoiViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.list_item_poi,
                      parent,
                      false),
              listener);
    }

    private PoiViewHolder(View itemView, ItemClickListener listener)
    {
      super(itemView);
      this.listener = listener;

      imageView = (ImageView) itemView.findViewById(R.id.list_item_poi_image);
      typeView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_poi_type),
              ViewStyler.FontSlot.custom3);
      ratingIcon = (ImageView) itemView.findViewById(R.id.list_item_poi_rating);
      priceIcon = (ImageView) itemView.findViewById(R.id.list_item_poi_pricing);
      nameView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_poi_name),
              ViewStyler.FontSlot.custom5);
      cityView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_poi_city),
              ViewStyler.FontSlot.custom1);
      distanceView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_poi_distance),
              ViewStyler.FontSlot.custom1);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (PoiViewHolder.this.listener != null)
            PoiViewHolder.this.listener.onPoiClicked(poi);
        }
      });
    }

    /**
     * The poi is stored first because every step below reads it, and so does the click handler.
     * Every view is set on each call, because a recycled holder still shows the previous poi's
     * values.
     */
    public void bind(TCIPoi poi, int imageHeight)
    {
      this.poi = poi;

      // The tags label decides visibility. When it is non-empty, the label gets a two-layer
      // background whose fill is tinted with the poi's color; the stroke layer is given 0. When it
      // is empty, INVISIBLE hides the text but keeps its space in the layout, unlike GONE.
      typeView.setText(this.poi.getTagsLabel(true, true));
      if (typeView.getText().length() > 0)
      {
        typeView.setVisibility(View.VISIBLE);
        ViewStyler.setBackgroundCompat(
                typeView,
                ViewStyler.createLayerDrawable(
                        typeView.getContext(),
                        new int[]{
                                R.drawable.bg_layered_fill_small,
                                R.drawable.bg_layered_stroke_small},
                        new int[]{
                                this.poi.getColor(typeView.getContext()),
                                0}));
      }
      else
        typeView.setVisibility(View.INVISIBLE);

      nameView.setText(this.poi.getTitle());
      cityView.setText(this.poi.getCityLabel(itemView.getContext()));

      // Float.MIN_VALUE is the smallest positive float, not a negative one, and here it marks a
      // poi with no distance. Such a poi has its distance view removed from the layout with GONE.
      if (this.poi.distance == Float.MIN_VALUE)
        distanceView.setVisibility(View.GONE);
      else
      {
        distanceView.setText(AppUtils.formatDistance(this.poi.distance));
        distanceView.setVisibility(View.VISIBLE);
      }

      // Only when adv is true does the row show an image, at the caller's imageHeight. The
      // placeholder is set before loading starts so that a recycled row does not flash the
      // previous poi's image. Otherwise a height of 0 collapses the image view without touching
      // its drawable.
      if (this.poi.adv)
      {
        imageView.setImageResource(R.drawable.ph_loading_images);
        imageView.getLayoutParams().height = imageHeight;
        ImageFileManager.getInstance().display(
                imageView.getContext(), this.poi.getImage(), imageView);
      }
      else
        imageView.getLayoutParams().height = 0;

      // The rating icon is shown only if the config has a tag for this rating and that tag has a
      // non-zero disabledIconRes; the icon is then tinted with the poi's color. In every other
      // case it is GONE.
      AppConfig.TagItem rate = AppConfig.getInstance().getRateTag(this.poi.rating);
      if (rate != null && rate.disabledIconRes != 0)
      {
        ratingIcon.setImageResource(rate.disabledIconRes);
        ratingIcon.setColorFilter(this.poi.getColor(ratingIcon.getContext()));
        ratingIcon.setVisibility(View.VISIBLE);
      }
      else
        ratingIcon.setVisibility(View.GONE);

      // The price icon follows the same rule as the rating icon, using the price tag.
      AppConfig.TagItem price = AppConfig.getInstance().getPriceTag(this.poi.price);
      if (price != null && price.disabledIconRes != 0)
      {
        priceIcon.setImageResource(price.disabledIconRes);
        priceIcon.setColorFilter(this.poi.getColor(priceIcon.getContext()));
        priceIcon.setVisibility(View.VISIBLE);
      }
      else
        priceIcon.setVisibility(View.GONE);
    }
  }

  /**
   * The image height is fixed once, in the constructor, from the value given to create;
   * PoiViewHolder instead takes it on each bind.
   */
  public static final class RouteViewHolder extends RecyclerView.ViewHolder
  {
    private ItemClickListener listener;
    private TCIPoi poi;
    private ImageView imageView;
    private TextView nameView;
    private TextView descriptionView;

    public static RouteViewHolder create(
            ViewGroup parent, ItemClickListener listener, int imageHeight)
    {
      return new RouteViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.list_item_route,
                      parent,
                      false),
              listener, imageHeight);
    }

    private RouteViewHolder(View itemView, ItemClickListener listener, int imageHeight)
    {
      super(itemView);
      this.listener = listener;

      imageView = (ImageView) itemView.findViewById(R.id.list_item_image);

      nameView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_name),
              ViewStyler.FontSlot.custom5);
      descriptionView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_description),
              ViewStyler.FontSlot.custom1);

      imageView.getLayoutParams().height = imageHeight;

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (RouteViewHolder.this.listener != null)
            RouteViewHolder.this.listener.onPoiClicked(poi);
        }
      });
    }

    /**
     * Always resets the image to the placeholder and starts a load, because every route row shows
     * an image.
     */
    public void bind(TCIPoi poi)
    {
      this.poi = poi;

      nameView.setText(this.poi.getTitle());
      descriptionView.setText(this.poi.getSubtitle());

      imageView.setImageResource(R.drawable.ph_loading_images);
      ImageFileManager.getInstance().display(imageView.getContext(), this.poi.getImage(), imageView);
    }
  }

  /**
   * The public node field is read only when the row is clicked, so the adapter must set it before
   * the row can report a click through onNodeClicked.
   */
  public static final class SectionViewHolder extends RecyclerView.ViewHolder
  {
    private ItemClickListener listener;
    private ImageView icon;
    public TextView labelView;
    public View dividerView;

    public TCINavigationTreeNode node;

    public static SectionViewHolder create(ViewGroup parent, ItemClickListener listener)
    {
      return new SectionViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.list_item_section,
                      parent,
                      false),
              listener);
    }

    private SectionViewHolder(View itemView, ItemClickListener listener)
    {
      super(itemView);
      this.listener = listener;

      // Gives the section icon a fixed tint, taken from a different color resource than the
      // additional-data icon.
      icon = (ImageView) itemView.findViewById(R.id.list_item_image);
      icon.setColorFilter(
              ContextCompat.getColor(
                      itemView.getContext(),
                      R.color.text_color_light_low));
      labelView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_label),
              ViewStyler.FontSlot.custom1);
      dividerView = itemView.findViewById(R.id.list_item_divider);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (SectionViewHolder.this.listener != null)
            SectionViewHolder.this.listener.onNodeClicked(node);
        }
      });
    }
  }

  /**
   * Only the name view is cached. The adapter sets the public poi, which a click then passes to
   * onPoiClicked.
   */
  public static final class SheetViewHolder extends RecyclerView.ViewHolder
  {
    private ItemClickListener listener;
    public TextView nameView;
    public TCIPoi poi;

    public static SheetViewHolder create(ViewGroup parent, ItemClickListener listener)
    {
      return new SheetViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.list_item_sheet,
                      parent,
                      false),
              listener);
    }

    private SheetViewHolder(View itemView, ItemClickListener listener)
    {
      super(itemView);

      this.listener = listener;
      nameView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_sheet_name),
              ViewStyler.FontSlot.custom5);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (SheetViewHolder.this.listener != null)
            SheetViewHolder.this.listener.onPoiClicked(poi);
        }
      });
    }
  }

  /**
   * Holds one image view and has no listener, so taps on the logo are not reported.
   */
  public static final class SponsorLogoViewHolder extends RecyclerView.ViewHolder
  {
    public ImageView logoImage;

    public static SponsorLogoViewHolder create(ViewGroup parent)
    {
      return new SponsorLogoViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.home_guide_page_sponsor_logo, parent, false));
    }

    private SponsorLogoViewHolder(View itemView)
    {
      super(itemView);

      // The id comes from com.elnobex.core.R, not this app's R, so the layout must use that id.
      logoImage = (ImageView) itemView.findViewById(com.elnobex.core.R.id.image);

      // The layout params come from the parent, so this cast succeeds only under a
      // StaggeredGridLayoutManager. There the row spans every column; under other layout managers
      // the check fails and nothing changes.
      if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
      ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
    }
  }

  /**
   * Spans all columns in a staggered grid, like the sponsor logo. Its margins and dividers are set
   * by whichever of the two label methods the adapter calls.
   */
  public static final class TextHeaderViewHolder extends RecyclerView.ViewHolder
  {
    private View dividerTop;
    private View dividerBottom;
    private TextView labelView;

    public static TextHeaderViewHolder create(ViewGroup parent)
    {
      return new TextHeaderViewHolder(
              LayoutInflater.from(parent.getContext()).inflate(
                      R.layout.list_item_text_header,
                      parent,
                      false));
    }

    private TextHeaderViewHolder(View itemView)
    {
      super(itemView);

      dividerTop = itemView.findViewById(R.id.list_item_text_header_divider_top);
      dividerBottom = itemView.findViewById(R.id.list_item_text_header_divider_bottom);
      labelView = ViewStyler.applyTypeface(
              (TextView) itemView.findViewById(R.id.list_item_text_header_label),
              ViewStyler.FontSlot.custom3);

      if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)
        ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
    }

    /**
     * Sets a label with no margins, a bottom divider only and no top divider. The casts assume the
     * row's params support margins, and the change is made in place on the existing params object.
     */
    public void setLabelResource(int stringId)
    {
      labelView.setText(stringId);
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = 0;
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin = 0;
      dividerTop.setVisibility(View.GONE);
      dividerBottom.setVisibility(View.VISIBLE);
    }

    /**
     * The caller supplies the margins. The top divider appears only when isFirst is true, while
     * the bottom divider is always shown, so stacked headers never draw two lines between them.
     */
    public void bindLabel(CharSequence text, int topMargin, int bottomMargin, boolean isFirst)
    {
      labelView.setText(text);
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = topMargin;
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin = bottomMargin;
      dividerTop.setVisibility(isFirst ? View.VISIBLE : View.GONE);
      dividerBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces only the left and right padding and keeps top and bottom as they are. It returns
     * the holder so calls can be chained, as in create(parent).setHorizontalPadding(p).
     */
    public TextHeaderViewHolder setHorizontalPadding(int padding)
    {
      labelView.setPadding(
              padding,
              labelView.getPaddingTop(),
              padding,
              labelView.getPaddingBottom()
      );

      return this;
    }
  }

  /**
   * A class with empty methods rather than an interface, so a subclass overrides only the events
   * it cares about. Poi, route and sheet rows call onPoiClicked, note rows call onNoteClicked and
   * section rows call onNodeClicked.
   */
  public static class ItemClickListener
  {
    public void onPoiClicked(TCIPoi poi) { }

    public void onNoteClicked(TCINote note) { }

    public void onNodeClicked(TCINavigationTreeNode node) { }
  }
}
