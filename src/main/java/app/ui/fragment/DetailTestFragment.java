/*
 * Lists the ad units of one mediation network in a spaced RecyclerView. The network id comes from
 * the fragment arguments. onViewCreated binds the RecyclerView, and onActivityCreated, which runs
 * after it, sets the layout manager and spacing, looks the network up in
 * TestSuiteHelper.testSuiteConfig and hands its adUnits and the id to an AdEntryAdapter.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationtestsuite.R;

import java.util.List;

import adtest.model.NetworkItem;
import app.adapter.AdapterVersionLoader;
import app.adapter.TestSuiteHelper;
import app.ui.list.AdEntryAdapter;
import app.ui.list.SpacingDecoration;

public class DetailTestFragment extends Fragment {

    /**
     * Assigned in onViewCreated; onActivityCreated relies on it already being set.
     */
    public RecyclerView recyclerView;

    public static DetailTestFragment newInstance(int mediationId) {
        Bundle args = new Bundle();
        args.putInt("mediation_id",mediationId);
        DetailTestFragment fragment = new DetailTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int mediationId = -1;
        if (getArguments() != null) {
            // With no default given, a missing key reads as 0 rather than the -1 kept when there
            // are no arguments.
            mediationId = getArguments().getInt("mediation_id");
        }
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        int space = getResources().getDimensionPixelSize(R.dimen.adts_recycler_item_space);
        SpacingDecoration spacingDecoration = new SpacingDecoration(space);
        recyclerView.addItemDecoration(spacingDecoration);

        // The list stays null when no config is loaded or the config holds no network with this
        // id, and the adapter is then built with that null.
        AdapterVersionLoader versionLoader = TestSuiteHelper.testSuiteConfig;
        List list = null;
        if (versionLoader != null) {
            NetworkItem item = versionLoader.adaptersById.get(mediationId);
            if (item != null) {
                list = item.adUnits;
            }
        }
        AdEntryAdapter adapter = new AdEntryAdapter(recyclerView, list);
        // The id reaches the adapter through its field after construction, not through the
        // constructor.
        adapter.mediationId = mediationId;
        this.recyclerView.setAdapter(adapter);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adts_fragment_detail_test, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.adts_recycler_view);
    }

}
