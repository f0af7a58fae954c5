/*
 * The constructor reads AppConfig once and lays out a flat mixed list. Integer string ids mark
 * headers, and the other rows are Section or TagItem objects; getItemViewType tells them apart by
 * type. Binding casts each row according to that split, taking the marker or disabled icon and the
 * label through TCILabeledOrderable. The list is fixed after construction.
 */
package com.selsaria.tci.ui.legend.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.common.TCILabeledOrderable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.ListViewHolders;
import unnamed.ViewStyler;

/**
 * The icons the app draws with their labels: the sections' map markers, then the rating, price and
 * service tags. A header row (a string id) starts each group.
 */
public class LegendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<Object> rows = new LinkedList<>();

    public LegendListAdapter(Context context) {
        final AppConfig config = AppConfig.getInstance();
        rows.add(R.string.legend_header_sections);
        for (AppConfig.Section section : config.sectionList) {
            // A zero resource id means no marker, so such sections get no row.
            if (section.markerUnselected != 0) {
                rows.add(section);
            }
        }
        addTags(R.string.legend_header_ratings, config.rateTags);
        addTags(R.string.legend_header_pricing, config.priceTags);
        addTags(R.string.legend_header_services, config.serviceTags);
    }

    private void addTags(int headerRes, Map<String, AppConfig.TagItem> tags) {
        rows.add(headerRes);
        // The header is added before the tags with no check, so a group whose map is empty still
        // shows its header.
        rows.addAll(AppConfig.sortedTags(tags));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header and type 0 an icon row. The same split picks the holder in
        // onCreateViewHolder and the cast in onBindViewHolder.
        return rows.get(position) instanceof Integer ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return ListViewHolders.TextHeaderViewHolder.create(parent);
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_list_item, parent, false);
        ViewStyler.applyTypeface((TextView) view.findViewById(R.id.services_list_item_label), ViewStyler.FontSlot.custom1);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object row = rows.get(position);
        // Testing the holder class keeps the cast consistent with how onCreateViewHolder built the
        // holder for this view type.
        if (holder instanceof ListViewHolders.TextHeaderViewHolder) {
            ((ListViewHolders.TextHeaderViewHolder) holder).setLabelResource((Integer) row);
        } else {
            ((ImageView) holder.itemView.findViewById(R.id.services_list_item_image)).setImageResource(
                    row instanceof AppConfig.Section ? ((AppConfig.Section) row).markerUnselected : ((AppConfig.TagItem) row).disabledIconRes);
            ((TextView) holder.itemView.findViewById(R.id.services_list_item_label)).setText(((TCILabeledOrderable) row).getLabel());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
