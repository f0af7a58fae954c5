/*
 * Shows the contents of one navigation tree node in a RecyclerView, with a sponsor logo row always
 * at position 0. For a ROUTE_LIST node, setNode loads matching points of interest from
 * ManifestRepository sorted by name and each later row is a route; for any other node type the
 * rows are the node's children. Every data row sits one position after its index in poiList or
 * children. The adapter keeps the RecyclerView it is attached to so clearAdapter can detach
 * itself, and taps are forwarded to the abstract onPoiClicked and onNodeClicked.
 */
package com.selsaria.tci.ui.home.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINavigationTreeNode;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ListViewHolders;
import unnamed.ManifestRepository;

public abstract class GuidesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setNode is first given a non-null node; the view type and holder choice for
     * non-logo rows read its type.
     */
    protected TCINavigationTreeNode node;
    protected RecyclerView recyclerView;
    /**
     * Set only for ROUTE_LIST nodes; getItemCount prefers it over the node's children.
     */
    protected List<TCIPoi> poiList;
    protected int imageHeight; // height of the images in the poi view holders
    protected ListViewHolders.ItemClickListener clickListener;

    public abstract void onPoiClicked(TCIPoi poi);
    public abstract void onNodeClicked(TCINavigationTreeNode node);

    /**
     * Reads the image height once and builds the listener shared by every holder, which just
     * delegates to the subclass.
     */
    public GuidesListAdapter(Context context) {
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_poi_image_height);
        this.clickListener = new ListViewHolders.ItemClickListener() {
            @Override
            public void onPoiClicked(TCIPoi poi) {
                GuidesListAdapter.this.onPoiClicked(poi);
            }

            @Override
            public void onNodeClicked(TCINavigationTreeNode node) {
                GuidesListAdapter.this.onNodeClicked(node);
            }
        };
    }

    /**
     * A null node is ignored and the current content stays. The query result is sorted by name
     * before the refresh, so rows appear in that order; other node types reset poiList to null so
     * the children are counted instead.
     */
    public final void setNode(TCINavigationTreeNode node) {
        if (node != null) {
            this.node = node;
            switch (this.node.getType()) {
                case ROUTE_LIST:
                    poiList = ManifestRepository.getInstance().queryPoisByFields(this.node.section, this.node.getWhereClauses());
                    TCIPoi.sort(poiList, TCIPoi.SORTING_FIELD.NAME);
                    break;
                default:
                    poiList = null;
                    break;
            }
            notifyDataSetChanged();
        }
    }

    // View type 108: sponsor logo shown as first item
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Position 0 is the logo for every node type, even when there are no data rows.
        if (position == 0) {
            viewType = 108;
        } else {
            // Route rows get their own type, so a pooled route holder is never bound to a child
            // row. The holder kind is then picked from the node type in onCreateViewHolder.
            viewType = node.getType() == TCINavigationTreeNode.TYPE.ROUTE_LIST ? 105 : super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 108 is checked first; for any other type the holder kind follows the node type, so
        // 105 gives a route holder and 0 a section holder.
        if(viewType == 108) {
            viewHolder = ListViewHolders.SponsorLogoViewHolder.create(parent);
        } else {
            switch (node.getType()) {
                case ROUTE_LIST:
                    viewHolder = ListViewHolders.RouteViewHolder.create(parent, clickListener, imageHeight);
                    break;
                default:
                    viewHolder = ListViewHolders.SectionViewHolder.create(parent, clickListener);
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListViewHolders.SponsorLogoViewHolder) {
            ListViewHolders.SponsorLogoViewHolder viewHolder = (ListViewHolders.SponsorLogoViewHolder) holder;
            boolean logoOrTextVisible = false;
            // The logo is shown only when the node produced at least one point of interest and a
            // "sponsor_logo" asset exists; nodes listing children always hide it.
            if(poiList != null && poiList.size() > 0) {
                logoOrTextVisible = true;
            }
            if(logoOrTextVisible && AppUtils.assetExists(viewHolder.itemView.getContext(), "sponsor_logo")) {
                try {
                    // The stream is closed after decoding; a read failure is printed and the logo
                    // is hidden.
                    InputStream inputStream = viewHolder.itemView.getResources().getAssets().open("sponsor_logo");
                    Drawable drawable = Drawable.createFromStream(inputStream, null);
                    inputStream.close();
                    viewHolder.logoImage.setImageDrawable(drawable);
                    viewHolder.logoImage.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                    viewHolder.logoImage.setVisibility(View.GONE);
                }
            } else {
                viewHolder.logoImage.setVisibility(View.GONE);
            }
        } else if (holder instanceof ListViewHolders.RouteViewHolder) {
            ListViewHolders.RouteViewHolder viewHolder = (ListViewHolders.RouteViewHolder) holder;
            // Subtracts one to skip the logo row.
            viewHolder.bind(poiList.get(position-1));
        } else if (holder instanceof ListViewHolders.SectionViewHolder) {
            ListViewHolders.SectionViewHolder viewHolder = (ListViewHolders.SectionViewHolder) holder;
            TCINavigationTreeNode node = this.node.children.get(position-1);
            // The last row hides its divider. Example: with 3 children getItemCount is 4, so
            // positions 1 and 2 show a divider and position 3 does not.
            boolean isDividerVisible = position >= getItemCount()-1 ? false : true;
            viewHolder.node = node;
            viewHolder.labelView.setText(viewHolder.node.title);
            viewHolder.dividerView.setVisibility(isDividerVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: a ROUTE_LIST node with 5 points gives 6; a node with neither points nor
        // children still gives 1, the logo row.
        int count = 0;
        if(poiList != null) {
            count = poiList.size();
        } else if(node != null && node.children != null) {
            count = node.children.size();
        }
        return count+1; //+1 for the sponsor logo view holder shown as first item of the list
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so clearAdapter can reach the list, and set back to null on detach.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * setAdapter(null) detaches this adapter, which runs onDetachedFromRecyclerView and clears the
     * stored reference; nothing happens when not attached.
     */
    public final void clearAdapter() {
        if(recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

}
