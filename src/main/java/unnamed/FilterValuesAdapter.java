/*
 * setFilter loads one filter's values and copies the incoming key set. From then on each tap flips
 * one key, redraws that row and calls onChanged. The copy also holds keys of other filters, so
 * getSelectedValues hands back the whole set. getRemovedValues and clearSelection touch only keys
 * built from the current filter's values. Every key comes from buildKey with the current filter,
 * so setFilter must run before binding or querying.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.touringclub.android.friuliveneziagiulia.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of one filter's values, each toggled by a tap. The selection is kept as value keys
 * (FilterValue.buildKey) inside the full set of keys the screen was given, so getSelectedValues
 * returns that whole set with this filter's toggles applied.
 */
public abstract class FilterValuesAdapter extends RecyclerView.Adapter<FilterValuesAdapter.ValueViewHolder> {

    protected AppConfig.Section.Filter filter;
    protected List<AppConfig.Section.Filter.FilterValue> values = new ArrayList<>();
    /**
     * Keys of other filters pass through untouched, because taps and clearSelection only touch
     * keys of this filter's values.
     */
    protected Set<String> selectedValues = new HashSet<>();

    /**
     * Called after every change of the selection made by a tap.
     */
    public abstract void onChanged();

    public final void setFilter(AppConfig.Section.Filter filter, Set<String> selectedKeys) {
        this.filter = filter;
        values.clear();
        if (filter.values != null) {
            values.addAll(filter.values);
        }
        // Copied, so taps never change the caller's set. A null argument starts an empty
        // selection.
        selectedValues = selectedKeys == null ? new HashSet<String>() : new HashSet<>(selectedKeys);
        notifyDataSetChanged();
    }

    public final Set<String> getSelectedValues() {
        // Returns the live set, not a copy, so later taps change what the caller already holds.
        return selectedValues;
    }

    /**
     * Keys of this filter's values that are not selected.
     */
    public final Set<String> getRemovedValues() {
        Set<String> removed = new HashSet<>();
        for (AppConfig.Section.Filter.FilterValue value : values) {
            // For example, values A, B and C with only B's key selected give the keys of A and C.
            if (!selectedValues.contains(value.buildKey(filter))) {
                removed.add(value.buildKey(filter));
            }
        }
        return removed;
    }

    public final void clearSelection() {
        for (AppConfig.Section.Filter.FilterValue value : values) {
            // Only this filter's keys are removed; selected keys of other filters stay.
            selectedValues.remove(value.buildKey(filter));
        }
        notifyDataSetChanged();
    }

    @Override
    public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ValueViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filters_value_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ValueViewHolder holder, int position) {
        // The key is built with the filter in effect at bind time and captured for the click.
        final String key = values.get(position).buildKey(filter);
        holder.labelView.setText(values.get(position).getLabel());
        int icon = values.get(position).iconRes;
        // A value without its own icon borrows its tag's enabled icon. When neither has one, the
        // icon view is hidden.
        if (icon == 0 && values.get(position).tagItem != null) {
            icon = values.get(position).tagItem.enabledIconRes;
        }
        holder.iconView.setImageResource(icon);
        holder.iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        holder.checkView.setVisibility(selectedValues.contains(key) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the key was absent, so this one call both clears a
                // selected key and signals when to add it instead.
                if (!selectedValues.remove(key)) {
                    selectedValues.add(key);
                }
                // getAdapterPosition gives the holder's current position, which the bound position
                // argument may no longer match after other changes.
                notifyItemChanged(holder.getAdapterPosition());
                onChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public static final class ValueViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final ImageView iconView;
        final ImageView checkView;

        ValueViewHolder(View itemView) {
            super(itemView);
            labelView = ViewStyler.applyTypeface((TextView) itemView.findViewById(R.id.filters_list_item_label), ViewStyler.FontSlot.custom1);
            iconView = (ImageView) itemView.findViewById(R.id.filters_list_item_icon);
            checkView = (ImageView) itemView.findViewById(R.id.filters_list_item_check);
        }
    }
}
