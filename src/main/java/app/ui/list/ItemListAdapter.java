/*
 * Shows header and detail rows in a RecyclerView, with a text filter that narrows which rows are
 * shown. allItems holds every row and visibleItems the rows now shown; ItemFilter replaces
 * visibleItems and triggers a full redraw. Each row's type value picks both the layout created and
 * how the row is bound. Binding a header computes a pass or fail summary, displays it and reports
 * it to emptyStateListener, and refresh reruns the last filter and reports the same result again
 * from the last bound header.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationtestsuite.R;

import java.util.List;

import app.detail.adapter.AdnItemViewHolder;
import app.detail.adapter.AppViewHolder;
import app.detail.adapter.DetailItem;
import app.detail.adapter.HeaderItem;
import app.ui.fragment.EmptyStateListener;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The caller's list is stored as is, and visibleItems starts as the same list, so changes the
     * caller makes to it show up here.
     */
    public final List<DetailItem> allItems;
    public List<DetailItem> visibleItems;
    public ItemListener listener;
    public EmptyStateListener emptyStateListener;

    public interface ItemListener {
    }

    /**
     * Last constraint given to ItemFilter, null until a filter has run.
     */
    public CharSequence filterText;
    /**
     * Set only when a HEADER row is bound; refresh reads it to report the empty state.
     */
    public DetailItem boundItem;

    /**
     * Wrapper that lets publishResults tell a filtered list apart from results with no values.
     */
    public static class FilterResult {
        public final List<DetailItem> items;

        public FilterResult(List<DetailItem> items) {
            this.items = items;
        }
    }

    public ItemListAdapter(List<DetailItem> items, ItemListener listener) {
        allItems = items;
        visibleItems = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value is turned back into an ItemType in onCreateViewHolder and onBindViewHolder.
        return visibleItems.get(position).getType().value;
    }

    @Override
    public Filter getFilter() {
        // A new filter on each call; every one of them writes into this adapter.
        return new ItemFilter(this);
    }

    public void refresh() {
        // Filter.filter runs asynchronously, so visibleItems may still hold the old list when the
        // lines below run; the empty-state report does not read it.
        new ItemFilter(this).filter(filterText);
        if (boundItem instanceof HeaderItem) {
            HeaderItem item = (HeaderItem) boundItem;
            // Same rule as the header binding: success only when no network and no instance
            // failed. Example: failedAdnCount 0 and totalInstanceCount 0 give true, while either
            // count above 0 gives false.
            boolean isSuccess = (item.failedAdnCount == 0 && item.totalInstanceCount() == 0);
            if (emptyStateListener != null) {
                emptyStateListener.onResultChanged(isSuccess);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types other than HEADER and DETAIL_ITEM leave holder null.
        switch (DetailItem.ItemType.getTypeIfPresent(viewType)) {
            case HEADER:
                holder = new AppViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adts_home_header, parent, false));
                break;
            case DETAIL_ITEM:
                holder = new AdnItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adts_home_list_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailItem.ItemType type = DetailItem.ItemType.getTypeIfPresent(visibleItems.get(position).getType().value);
        // Rows whose type value has no ItemType are left unbound.
        if (type == null) {
            return;
        }

        DetailItem item = visibleItems.get(position);
        switch (type) {
            case HEADER:
                AppViewHolder headHolder = (AppViewHolder) holder;
                // Stored so refresh can report the empty state from this header later.
                boundItem = item;
                EmptyStateListener stateListener = emptyStateListener;
                if (item instanceof HeaderItem) {
                    HeaderItem header = (HeaderItem) item;
                    // Failed networks are counted first; failed instances only when no network failed
                    int failedCount = header.failedAdnCount;
                    boolean instanceFailed = false;
                    boolean allSucceeded;
                    // Example: failedAdnCount 2 shows "2" with the plural network text.
                    // failedAdnCount 0 with one failed instance shows "1" with the singular
                    // instance text.
                    if (failedCount == 0) {
                        failedCount = header.totalInstanceCount();
                        allSucceeded = failedCount == 0;
                        instanceFailed = failedCount > 0;
                    } else {
                        allSucceeded = false;
                    }
                    if (stateListener != null) {
                        stateListener.onResultChanged(allSucceeded);
                    }
                    if (allSucceeded) {
                        headHolder.adnNum.setText(headHolder.context.getString(R.string.adts_adn_success));
                        // A totalAdnCount above 1 picks the plural success text, otherwise the
                        // singular one.
                        if (header.totalAdnCount > 1) {
                            headHolder.adnStatus.setText(headHolder.context.getString(R.string.adts_adns_status_success));
                        } else {
                            headHolder.adnStatus.setText(headHolder.context.getString(R.string.adts_adn_status_success));
                        }
                        headHolder.headerStatusBg.setBackgroundResource(R.color.adts_0CA050);
                        headHolder.headerStatusBg.setImageResource(R.drawable.adts_home_adn_success);
                    } else {
                        headHolder.adnNum.setText(String.valueOf(failedCount));
                        // Plural wording starts at 2 failures; a count of 1 uses the singular
                        // network or instance text, depending on which count was shown.
                        if (failedCount <= 1) {
                            if (instanceFailed) {
                                headHolder.adnStatus.setText(headHolder.context.getString(R.string.adts_ins_status_failed));
                            } else {
                                headHolder.adnStatus.setText(headHolder.context.getString(R.string.adts_adn_status_failed));
                            }
                        } else if (instanceFailed) {
                            headHolder.adnStatus.setText(headHolder.context.getString(R.string.adts_inss_status_failed));
                        } else {
                            headHolder.adnStatus.setText(headHolder.context.getString(R.string.adts_adns_status_failed));
                        }
                        headHolder.headerStatusBg.setBackgroundResource(R.color.adts_DF2E30);
                        headHolder.headerStatusBg.setImageResource(R.drawable.adts_hone_adn_failed);
                    }
                    headHolder.appName.setText(header.title);
                    headHolder.appPackage.setText(header.subtitle);
                    ImageView platformIcon = headHolder.platIcon;
                    int iconRes;
                    // Platform value 1 selects the Android icon; every other value selects the iOS
                    // icon.
                    if (header.platform == 1) {
                        iconRes = R.drawable.adts_icon_android;
                    } else {
                        iconRes = R.drawable.adts_icon_ios;
                    }
                    platformIcon.setImageResource(iconRes);
                }
                break;

            case DETAIL_ITEM:
                ((AdnItemViewHolder) holder).bind(position, item, listener, position == visibleItems.size() - 1);
                break;
        }
    }
}
