/*
 * Keeps a list of basic ad results, shows each in a TestIdItemView row, and applies ad callbacks
 * addressed by row position. Each callback first updates the result at that position. For load
 * events and errors it then looks up the row's view through getViewAt and refreshes it in place; a
 * row that is not on screen is instead marked changed, so it rebinds later from the updated
 * result. The RecyclerView reference and mediationId are shared by all rows and read when a
 * callback arrives or a row is bound.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

import adtest.model.AdResult;
import adtest.model.BasicAdResult;
import adtest.model.LoadDetail;
import app.detail.adapter.ItemViewHolder;
import app.detail.adapter.TestIdItemView;
import app.ui.fragment.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles callbacks the same way as the event list, for basic results, and passes mediationId to every
 * bound cell.
 */
public class AdEntryAdapter extends RecyclerView.Adapter<ItemViewHolder> implements AdEventListener {
    /**
     * Holds its own list filled from the constructor data, so later adds or removals on the
     * caller's list do not change the rows here.
     */
    public final List<BasicAdResult> items = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Read only at bind time, so a new value reaches only rows bound after it is set.
     */
    public int mediationId;

    public AdEntryAdapter(RecyclerView recyclerView, List<BasicAdResult> data) {
        this.recyclerView = recyclerView;
        if (data != null) {
            items.addAll(data);
        }
    }

    public BasicAdResult getEntry(int index) {
        // Any position outside the list gives null instead of an exception, so a callback for a
        // stale position only skips the model update.
        return index < 0 || index >= items.size() ? null : items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAdEvent(int position, CustomAdEvent event, Object ad) {
        // The result is updated before getViewAt is called, because getViewAt may schedule a
        // rebind of an off-screen row, and that rebind must already see the new state.
        AdResult entry = getEntry(position);
        if (entry != null) {
            entry.markSuccess(event, ad);
        }
        View view = getViewAt(position);
        // The instanceof check also rejects null, which comes back both for off-screen rows and
        // when findViewByPosition has no view.
        if (view instanceof TestIdItemView) {
            TestIdItemView cell = (TestIdItemView) view;
            cell.updateLoadState(true);
            cell.updateStatus();
            cell.startAnimations();
        }
    }

    @Override
    public void onAdError(int position, String code, String message) {
        AdResult entry = getEntry(position);
        if (entry != null) {
            entry.markFailed(code, message);
        }
        View view = getViewAt(position);
        if (view instanceof TestIdItemView) {
            TestIdItemView cell = (TestIdItemView) view;
            cell.updateLoadState(false);
            cell.updateStatus();
            cell.startAnimations();
        }
    }

    @Override
    public void onAdClosed(int position) {
        AdResult entry = getEntry(position);
        if (entry != null) {
            // A closed ad is no longer loaded, and its detail is replaced by a fresh LoadDetail
            // with these two fields set. Unlike onAdEvent, no view refresh is requested here.
            entry.loaded = false;
            entry.detail = new LoadDetail();
            entry.detail.resultType = 1;
            entry.detail.success = 1;
        }
    }

    @Override
    public void onAdShowFailed(int position, String code, String message) {
        AdResult entry = getEntry(position);
        if (entry != null) {
            // Only the stored result records the error; the row's view is not touched.
            entry.markError(code, message);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // RecyclerView passes a position inside the list, so get is called without a range check.
        BasicAdResult entry = items.get(position);
        View view = holder.itemView;
        if (view instanceof TestIdItemView) {
            ((TestIdItemView) view).bind(this, entry, mediationId, position);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TestIdItemView view = new TestIdItemView(parent.getContext());
        return new ItemViewHolder(view);
    }

    // Returns the visible view at the position, or requests a rebind when it is off screen
    public final View getViewAt(int position) {
        if (recyclerView == null || items.size() == 0) {
            return null;
        }
        // The cast requires a LinearLayoutManager; any other layout manager makes it throw
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Both values are negative (NO_POSITION) when no row is currently laid out.
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            return null;
        }
        // Example: with rows 3 to 7 visible, position 5 returns its view, while position 9 calls
        // notifyItemChanged(9) and returns null, so the caller skips the direct update and the row
        // picks up the change when rebound.
        if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
            return layoutManager.findViewByPosition(position);
        } else {
            notifyItemChanged(position);
            return null;
        }
    }
}
