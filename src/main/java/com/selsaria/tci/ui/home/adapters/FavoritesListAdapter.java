/*
 * Feeds a RecyclerView from one of two lists chosen by contentMode: in POIS mode the mixed items
 * list of section headers and points of interest, in NOTES mode the notes list. getItemCount,
 * getItemViewType and onBindViewHolder all read the list for the current mode, so a row position
 * is an index into that list. Row taps go through one listener built in the constructor, which
 * forwards to the abstract onPoiClicked and onNoteClicked that a subclass supplies. Changing the
 * mode or replacing items refreshes the whole list, while addNotes announces each appended note.
 */
package com.selsaria.tci.ui.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;

import java.util.LinkedList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ListViewHolders;

public abstract class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ContentMode {
        POIS, NOTES
    }

    /**
     * Created by addNotes and null until the first non-null list arrives; getItemCount counts a
     * null list as zero rows.
     */
    protected List<TCINote> notes;
    /**
     * In POIS mode each entry is either a TCIPoi or an AppConfig.Section header, since
     * getItemViewType maps every non-TCIPoi to the header type and onBindViewHolder casts it to
     * AppConfig.Section. setItems keeps the caller's list itself, so clear() empties that same
     * list.
     */
    protected List<Object> items;
    protected int imageHeight; // height of the images in the poi view holders
    /**
     * Zero here, and used in place of itemPadding only when binding the header at position 0.
     */
    protected int firstItemPadding;
    protected int itemPadding;
    protected ContentMode contentMode;
    protected ListViewHolders.ItemClickListener clickListener;

    /**
     * Reads both pixel sizes from dimension resources once, starts in POIS mode, and builds the
     * listener that every created holder shares.
     */
    public FavoritesListAdapter(Context context) {
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_poi_image_height);
        this.firstItemPadding = 0;
        this.itemPadding = context.getResources().getDimensionPixelSize(R.dimen.common_padding_s);
        this.contentMode = ContentMode.POIS;
        // Only delegates to the adapter's abstract methods, so the concrete subclass decides what
        // a tap does.
        this.clickListener = new ListViewHolders.ItemClickListener() {
            @Override
            public void onPoiClicked(TCIPoi poi) {
                FavoritesListAdapter.this.onPoiClicked(poi);
            }

            @Override
            public void onNoteClicked(TCINote note) {
                FavoritesListAdapter.this.onNoteClicked(note);
            }
        };
    }

    public abstract void onPoiClicked(TCIPoi poi);

    public abstract void onNoteClicked(TCINote note);

    /**
     * Appends in order and ignores a null argument. Inserts are announced only while NOTES mode is
     * showing, because in POIS mode notes are not rows. Example: with 2 notes stored, adding 3
     * more calls notifyItemInserted with 2, 3 and 4.
     */
    public final void addNotes(List<TCINote> notes) {
        if(notes != null) {
            if(this.notes == null) {
                this.notes = new LinkedList<>();
            }
            for(TCINote note : notes) {
                this.notes.add(note);
                if(contentMode.equals(ContentMode.NOTES)) {
                    notifyItemInserted(this.notes.size() - 1);
                }
            }
        }
    }

    public final void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties both lists in place; they stay allocated, so later addNotes calls append to the same
     * notes list.
     */
    public final void clear() {
        if(notes != null) {
            notes.clear();
        }
        if(items != null) {
            items.clear();
        }
    }

    // View types: 101 header, 102 poi, 103 note, 105 route, 106 sheet
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if(contentMode.equals(ContentMode.NOTES)) {
            viewType = 103;
        } else {
            // A TCIPoi gives 102 before the refinement below; any other object, such as a section,
            // gives 101.
            viewType = items.get(position) instanceof TCIPoi ? 102 : 101;
            if (viewType == 102) {
                // A route wins when a point is both route and sheet, since it is checked first; a
                // point that is neither keeps 102.
                if(((TCIPoi) items.get(position)).isRoute()) {
                    viewType = 105;
                } else if(((TCIPoi) items.get(position)).isSheet()) {
                    viewType = 106;
                }
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // 102 has no case of its own and falls to the default plain poi holder.
        switch (viewType) {
            case 101: {
                viewHolder = ListViewHolders.TextHeaderViewHolder.create(parent);
                break;
            }
            case 103: {
                viewHolder = ListViewHolders.NoteViewHolder.create(parent, clickListener);
                break;
            }
            case 105: {
                viewHolder = ListViewHolders.RouteViewHolder.create(parent, clickListener, imageHeight);
                break;
            }
            case 106: {
                viewHolder = ListViewHolders.SheetViewHolder.create(parent, clickListener);
                break;
            }
            default: {
                viewHolder = ListViewHolders.PoiViewHolder.create(parent, clickListener);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ListViewHolders.TextHeaderViewHolder) {
            ListViewHolders.TextHeaderViewHolder viewHolder = (ListViewHolders.TextHeaderViewHolder) holder;
            // Position 0 is bound with firstItemPadding and a false flag, every later header with
            // itemPadding and true; itemPadding is passed once more in both cases.
            viewHolder.bindLabel(((AppConfig.Section) items.get(position)).getLabel(true), position == 0 ? firstItemPadding : itemPadding, itemPadding, position == 0 ? false : true);
        } else if(holder instanceof ListViewHolders.NoteViewHolder) {
            ListViewHolders.NoteViewHolder viewHolder = (ListViewHolders.NoteViewHolder) holder;
            // Note rows exist only in NOTES mode, where the row position is the index into notes.
            viewHolder.note = notes.get(position);
            viewHolder.headerLabel.setText(viewHolder.note.poiName);
            viewHolder.dateView.setText(viewHolder.note.getLastModificationLabel(viewHolder.itemView.getContext()));
            viewHolder.titleView.setText(viewHolder.note.title);
            viewHolder.textView.setText(viewHolder.note.text);
        } else if(holder instanceof ListViewHolders.RouteViewHolder) {
            ListViewHolders.RouteViewHolder viewHolder = (ListViewHolders.RouteViewHolder) holder;
            viewHolder.bind((TCIPoi) items.get(position));
        } else if(holder instanceof ListViewHolders.SheetViewHolder) {
            ListViewHolders.SheetViewHolder viewHolder = (ListViewHolders.SheetViewHolder) holder;
            // Sheet rows are bound field by field here: the holder keeps the point and shows its
            // title.
            viewHolder.poi = (TCIPoi) items.get(position);
            viewHolder.nameView.setText(viewHolder.poi.getTitle());
        } else if(holder instanceof ListViewHolders.PoiViewHolder) {
            ListViewHolders.PoiViewHolder viewHolder = (ListViewHolders.PoiViewHolder) holder;
            viewHolder.bind((TCIPoi) items.get(position), imageHeight);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Counts only the list for the current mode; a null list yields 0, so an adapter with no
        // data yet shows an empty list.
        if(contentMode.equals(ContentMode.NOTES)) {
            if (notes != null) {
                count = notes.size();
            }
        } else {
            if (items != null) {
                count = items.size();
            }
        }
        return count;
    }

    /**
     * A full refresh is needed because the row count, view types and backing list all change with
     * the mode.
     */
    public final void setContentMode(ContentMode contentMode) {
        this.contentMode = contentMode;
        notifyDataSetChanged();
    }

    public final ContentMode getContentMode() {
        return contentMode;
    }

}
