/*
 * Shows the tracked ad instances of one mediation network, or an empty view when there are none,
 * with a floating button that opens a filter panel. onViewCreated hands the inflated view to
 * bindViews. bindViews reads the network id, copies the network's adInstances into items, picks
 * the list or the empty view and attaches an AdEventAdapter. The filter panel is built on the
 * first button press, then reused, and is handed to the host activity for display when that host
 * is a TsDetailActivity.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import adtest.model.NetworkItem;
import adtest.model.TrackedAdResult;
import app.adapter.TestSuiteHelper;
import app.detail.view.FilterView;
import app.ui.list.AdEventAdapter;
import app.ui.list.SpacingDecoration;

public class MediationInstanceFragment extends Fragment {

    /**
     * Outlives view recreation and is cleared in bindViews; this is the list handed to the
     * adapter.
     */
    public List<TrackedAdResult> items = new ArrayList<>();

    public AdEventAdapter adapter;
    public RecyclerView recyclerView;
    public View emptyView;
    public FloatingActionButton fab;
    public FilterView filterView;

    public static MediationInstanceFragment newInstance(int mediationId) {
        Bundle args = new Bundle();
        args.putInt("mediation_id",mediationId);
        MediationInstanceFragment fragment = new MediationInstanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_detail_instance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public final void bindViews(View view) {
        this.emptyView = view.findViewById(R.id.adts_no_instance);

        int mediationId = -1;
        if (getArguments() != null) {
            // A missing key reads as 0; -1 remains only when there are no arguments.
            mediationId = getArguments().getInt("mediation_id");
        }

        // Must be assigned before showList or showEmpty runs, since both set its visibility.
        recyclerView = view.findViewById(R.id.adts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        NetworkItem networkItem = TestSuiteHelper.getNetworkById(mediationId);
        // Items are added before the adapter is built so it starts with the full list; a missing
        // network or an empty or null instance list shows the empty view. A recreated view starts
        // from an empty list again.
        items.clear();
        if (networkItem != null && networkItem.adInstances != null && !networkItem.adInstances.isEmpty()) {
            items.addAll(networkItem.adInstances);
            showList();
        } else {
            showEmpty();
        }
        adapter = new AdEventAdapter(recyclerView, items);
        recyclerView.setAdapter(adapter);

        int space = getResources().getDimensionPixelSize(R.dimen.adts_recycler_item_space);
        SpacingDecoration spacingDecoration = new SpacingDecoration(space);
        recyclerView.addItemDecoration(spacingDecoration);

        // Sizes the view cache to the adapter's entry count, so rows scrolled off screen can be
        // kept instead of rebound; with no entries the cache size is 0.
        recyclerView.setItemViewCacheSize(adapter.entries.size());

        fab = view.findViewById(R.id.adts_instance_fab);
        fab.setOnClickListener(view1 -> {

            // Created lazily on the first click, with an InstanceActionListener pointing back at
            // this fragment; later clicks reuse the same panel.
            if (filterView == null) {
                filterView = new FilterView(getActivity());
                filterView.setOnActionListener(new InstanceActionListener(this));
            }
            filterView.setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            // Outside a TsDetailActivity the panel is made visible but is never handed to an
            // activity to display.
            if (activity instanceof TsDetailActivity) {
                ((TsDetailActivity)activity).showFilterView(filterView);
            }
        });
    }

    /**
     * Shows the list and hides the empty view; both views must already be bound.
     */
    public final void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public final void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
