/*
 * RecyclerView adapter showing one row per tag. setItems swaps the list and asks for a full
 * rebind. onCreateViewHolder inflates a row and applies the body text style and a light tint to
 * its icon once per view, and onBindViewHolder sets each position's icon from disabledIconRes and
 * its label.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import java.util.LinkedList;
import java.util.List;

/**
 * A POI's service tags, one icon and label per row, drawn as PoiDetailFragment draws its services.
 */
public final class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so no rows show before setItems; it must never become null, since getItemCount
     * calls size() on it.
     */
    protected List<AppConfig.TagItem> items = new LinkedList<>();

    public final void setItems(List<AppConfig.TagItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_list_item, parent, false);
        ViewStyler.applyStyle((TextView) view.findViewById(R.id.services_list_item_label), ViewStyler.TextStyle.BODY);
        ((ImageView) view.findViewById(R.id.services_list_item_image)).setColorFilter(
                ContextCompat.getColor(parent.getContext(), R.color.text_color_light_high));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the row's
        // views are found again by id on every bind.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView.findViewById(R.id.services_list_item_image)).setImageResource(items.get(position).disabledIconRes);
        ((TextView) holder.itemView.findViewById(R.id.services_list_item_label)).setText(items.get(position).getLabel());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
