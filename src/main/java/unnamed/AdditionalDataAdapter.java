/*
 * Feeds a RecyclerView with one row per item of an AdditionalData set: each row shows the item's
 * icon and formatted label, and its dividers depend on the item's place within its group.
 * setAdditionalData swaps in new data and redraws the whole list.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selsaria.tci.core.data.pojo.TCIDBSerializables;
import com.selsaria.tci.core.data.pojo.TCIPoi;

public final class AdditionalDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected TCIDBSerializables.AdditionalData additionalData;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListViewHolders.AdditionalDataViewHolder.create(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only this holder type, whatever the
        // viewType.
        ListViewHolders.AdditionalDataViewHolder viewHolder = (ListViewHolders.AdditionalDataViewHolder)holder;
        TCIDBSerializables.AdditionalData ad = this.additionalData;
        viewHolder.item = ad.getItem(position);
        viewHolder.imageView.setImageResource(TCIPoi.getAdditionalDataItemIcon(viewHolder.itemView.getContext(), viewHolder.item));
        viewHolder.labelView.setText(TCIPoi.getAdditionalDataItemFormattedLabel(viewHolder.item));
        viewHolder.headerDivider.setVisibility(ad.isFirstOfGroup(position) ? View.VISIBLE : View.GONE);
        viewHolder.footerDivider.setVisibility(ad.isLast(position) ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the divider's space on the last row of a group.
        viewHolder.divider.setVisibility(ad.isLastOfGroup(position) ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setAdditionalData(TCIDBSerializables.AdditionalData ad) {
        additionalData = ad;
        notifyDataSetChanged();
    }


    @Override
    public final int getItemCount() {
        // Null data gives zero rows, so onBindViewHolder never reads null data before
        // setAdditionalData runs.
        return additionalData == null ? 0 : additionalData.totalSize();
    }
}
