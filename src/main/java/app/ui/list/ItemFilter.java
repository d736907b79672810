/*
 * Narrows an ItemListAdapter's rows by text and hands the chosen list back to it. performFiltering
 * builds the matching list on the filter's worker thread, and publishResults, run on the main
 * thread, swaps the result into the adapter's visible list and redraws every row.
 */
package app.ui.list;

import app.detail.adapter.DetailItem;

import adtest.model.SearchFilter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class ItemFilter extends Filter {

    public final ItemListAdapter adapter;

    public ItemFilter(ItemListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // The constraint is saved first, even when empty, so the adapter's refresh can repeat the
        // same filter later.
        adapter.filterText = constraint;
        final FilterResults results = new FilterResults();

        // Null or empty text leaves results.values null, which publishResults treats as a request
        // to show every item.
        if (constraint == null || constraint.length() <= 0) {
            return results;
        }

        List<DetailItem> filteredList = new ArrayList<>();
        for (DetailItem item : adapter.allItems) {
            if (item instanceof SearchFilter) {
                if (((SearchFilter) item).matches(constraint)) {
                    filteredList.add(item);
                }
            } else {
                // Items that do not implement SearchFilter are kept whatever the text.
                filteredList.add(item);
            }
        }
        results.values = new ItemListAdapter.FilterResult(filteredList);
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        if (results.values != null
            && ItemListAdapter.FilterResult.class.isAssignableFrom(results.values.getClass())) {
            ItemListAdapter.FilterResult result = (ItemListAdapter.FilterResult) results.values;
            adapter.visibleItems = result.items;
        } else {
            adapter.visibleItems = adapter.allItems;
        }

        adapter.notifyDataSetChanged();
    }
}
