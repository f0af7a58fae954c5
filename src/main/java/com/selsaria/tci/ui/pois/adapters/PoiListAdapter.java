/*
 * Backs a RecyclerView in a staggered grid with a flat list that mixes section labels and POIs,
 * optionally preceded by one header view. Callers either append POIs or replace the list with
 * sections, each followed by its POIs. When a header is set, toDataPosition shifts every adapter
 * position by one. getItemViewType picks a code for each row, onCreateViewHolder maps it to a
 * header, label or POI holder, and clicks on POI holders reach the subclass through onPoiClick.
 */
package com.selsaria.tci.ui.pois.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.ListViewHolders;

public abstract class PoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item padding and image height come from resources, while topPadding, used above the first
     * section label, starts at zero.
     */
    public PoiListAdapter(Context context) {
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_poi_image_height);
        topPadding  = 0;
        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.common_padding_s);
        headerView  = null;

        // Every POI holder gets this one listener, which forwards each click to the subclass's
        // onPoiClick.
        itemListener = new ListViewHolders.ItemClickListener() {
            @Override
            public void onPoiClicked(TCIPoi poi) {
                onPoiClick(poi);
            }
        };
    }

    protected int imageHeight;

    protected int topPadding;
    protected int itemPadding;

    protected ListViewHolders.ItemClickListener itemListener;
    /**
     * Holds AppConfig.Section labels and TCIPoi entries in display order; it stays null until a
     * fill method runs, and getItemCount counts null as empty.
     */
    protected List<Object> items;

    public final void addPois(List<TCIPoi> items) {
        if (items == null) {
            return;
        }
        if (this.items == null) {
            this.items = new LinkedList<>();
        }
        for (TCIPoi poi : items) {
            this.items.add(poi);
            // The new item's adapter position is its data index plus the header offset: after
            // adding a third item it is 3 with a header and 2 without one.
            notifyItemInserted(this.items.size() - (headerView != null ? 0 : 1));
        }
    }

    /**
     * Each map entry becomes its section label followed by its POIs, in the map's iteration order;
     * a null or empty map still clears the list and refreshes the view.
     */
    public final void setGroupedPois(Map<AppConfig.Section, List<TCIPoi>> items) {
        if (this.items == null) {
            this.items = new LinkedList<>();
        } else {
            this.items.clear();
        }

        if (items != null && items.size() > 0) {
            for (Map.Entry<AppConfig.Section, List<TCIPoi>> entry : items.entrySet()) {
                this.items.add(entry.getKey());
                this.items.addAll(entry.getValue());
            }
        }
        notifyDataSetChanged();
    }

    public final void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public abstract void onPoiClick(TCIPoi poi);

    protected View headerView;

    /**
     * Every row moves by one position, since toDataPosition and getItemCount read headerView on
     * each call.
     */
    public final void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Wraps the header view and makes it span every grid column; the cast requires the view's
     * layout params to already be StaggeredGridLayoutManager.LayoutParams.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            ((StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result;

        // Codes are 100 for the header, 101 for a section label, 102 for a plain POI, 105 for a
        // route and 106 for a sheet; a POI that is both a route and a sheet gets 105.
        if (headerView != null && position == 0) {
            result = 100;
        } else {
            // Gestione degli elementi della lista, ossia sezione o TCIPoi
            result = (items.get(toDataPosition(position)) instanceof TCIPoi) ? 102: 101;
            if (result == 102) {
                if (((TCIPoi) items.get(toDataPosition(position))).isRoute()) {
                    result = 105;
                } else if (((TCIPoi) items.get(toDataPosition(position))).isSheet()) {
                    result = 106;
                }
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case 100:
                return new HeaderViewHolder(headerView);

            case 101:
                return ListViewHolders.TextHeaderViewHolder.create(parent);

            // Codes 102, 105 and 106 all share the POI holder.
            default:
                return ListViewHolders.PoiViewHolder.create(parent, itemListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only the first data row gets topPadding above its label, and only for that row is the
        // last bindLabel argument false.
        if (holder instanceof ListViewHolders.TextHeaderViewHolder) {
            ((ListViewHolders.TextHeaderViewHolder) holder).bindLabel(((AppConfig.Section) items.get(toDataPosition(position))).getLabel(true), toDataPosition(position) == 0 ? topPadding: itemPadding, itemPadding, toDataPosition(position) != 0);

        } else if (holder instanceof ListViewHolders.PoiViewHolder) {
            ((ListViewHolders.PoiViewHolder) holder).bind((TCIPoi) items.get(toDataPosition(position)), imageHeight);
        }
    }

    private int toDataPosition(int position) {
        return position - (headerView != null ? 1: 0);
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0: items.size()) + (headerView != null ? 1: 0);
    }

}
