/*
 * Keeps a list of tracked ad results, shows each in a DetailItemView row, and applies ad callbacks
 * addressed by row position. Load events and errors update the result and then refresh the row in
 * place when it is visible, or mark it changed so it rebinds later. A close marks the result
 * expired and a show failure records the error, both without touching the view. Rows are bound
 * with the adapter, their result and their position, with no mediation id.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

import adtest.model.TrackedAdResult;
import app.detail.adapter.DetailItemView;
import app.detail.adapter.ItemViewHolder;
import app.ui.fragment.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class AdEventAdapter extends RecyclerView.Adapter<ItemViewHolder> implements AdEventListener {

    /**
     * Holds its own list filled from the constructor data, so later adds or removals on the
     * caller's list do not change the rows here.
     */
    public final List<TrackedAdResult> entries = new ArrayList<>();
    public RecyclerView recyclerView;

    public AdEventAdapter(RecyclerView recyclerView, List<TrackedAdResult> data) {
        this.recyclerView = recyclerView;
        if (data != null) {
            entries.addAll(data);
        }
    }

    public TrackedAdResult getEntry(int position) {
        // Any position outside the list gives null instead of an exception, so a stale callback
        // only skips the model update.
        return position < 0 || position >= entries.size() ? null : entries.get(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onAdEvent(int position, CustomAdEvent event, Object ad) {
        // The result is updated before getViewAt, since getViewAt may schedule a rebind that must
        // see the new state.
        TrackedAdResult entry = getEntry(position);
        if (entry != null) {
            entry.markSuccess(event, ad);
        }
        View view = getViewAt(position);
        // Null, returned for off-screen rows or a missing view, fails this check and is skipped.
        if (view instanceof DetailItemView) {
            DetailItemView cell = (DetailItemView) view;
            cell.updateLoadState(true);
            cell.updateStatus();
            cell.startAnimations();
        }
    }

    @Override
    public void onAdError(int position, String code, String message) {
        TrackedAdResult entry = getEntry(position);
        if (entry != null) {
            entry.markFailed(code, message);
        }
        View view = getViewAt(position);
        if (view instanceof DetailItemView) {
            DetailItemView itemView = (DetailItemView) view;
            itemView.updateLoadState(false);
            itemView.updateStatus();
            itemView.startAnimations();
        }
    }

    @Override
    public void onAdClosed(int position) {
        TrackedAdResult entry = getEntry(position);
        if (entry != null) {
            // Only the stored result is changed; the row shows it when next bound.
            entry.markExpired();
        }
    }

    @Override
    public void onAdShowFailed(int position, String code, String message) {
        TrackedAdResult entry = getEntry(position);
        if (entry != null) {
            entry.markError(code, message);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // RecyclerView passes a position inside the list, so no range check is needed.
        TrackedAdResult entry = entries.get(position);
        View view = holder.itemView;
        if (view instanceof DetailItemView) {
            ((DetailItemView) view).bind(this, entry, position);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DetailItemView view = new DetailItemView(parent.getContext());
        return new ItemViewHolder(view);
    }

    // Returns the visible view at the position, or requests a rebind when it is off screen
    public final View getViewAt(int position) {
        if (recyclerView == null || entries.size() == 0) {
            return null;
        }
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Both values are NO_POSITION (negative) when no row is laid out.
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            return null;
        }
        // Example: with rows 0 to 4 visible, position 2 returns its view, while position 6 calls
        // notifyItemChanged(6) and returns null.
        if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
            return layoutManager.findViewByPosition(position);
        } else {
            notifyItemChanged(position);
            return null;
        }
    }
}
