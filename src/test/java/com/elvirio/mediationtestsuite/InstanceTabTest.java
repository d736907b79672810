/*
 * Covers the Instance tab's load flow and its effects elsewhere. Instance 101 loads and 102 fails,
 * and both results appear in TestSuiteHelper.buildReportJson under network 0. Back on the home
 * screen, the network row's rightLine shows and the header counts the failure. The home activity's
 * lifecycle is driven by hand through its ActivityController, and the second test checks that
 * recreating the fragment's view does not duplicate rows.
 */
package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import adtest.model.NetworkItem;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.AdnItemViewHolder;
import app.detail.adapter.DetailItemView;
import app.detail.adapter.HeaderItem;
import app.ui.fragment.MediationInstanceFragment;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

import testsupport.SuiteEnv;

/**
 * The Instance tab loads the dashboard's instances; the failure is counted on the home
 * screen and marks the network's row, and each result goes into the report.
 */
@RunWith(RobolectricTestRunner.class)
public class InstanceTabTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @Test
    public void failedInstanceIsCountedAtHomeAndResultsAreReported() throws Exception {
        ActivityController<TsHomeActivity> home = SuiteEnv.launch(SuiteEnv.APP_KEY);
        TsHomeActivity homeActivity = home.get();
        SuiteEnv.waitFor(() -> homeActivity.homeFragment.contentView.getVisibility() == View.VISIBLE);
        // Before any instance is loaded the marker is hidden; this is the baseline the end of the
        // test compares against.
        assertEquals(View.GONE, networkRow(homeActivity, 0).rightLine.getVisibility());

        TsDetailActivity detail = SuiteEnv.openDetail(homeActivity, 0);
        // Home is paused and stopped while the detail activity is in front, so the later restart
        // and resume replay the calls a real return would make.
        home.pause().stop();
        detail.tabLayout.getTabAt(2).select();
        RecyclerView list = ((MediationInstanceFragment) detail.pagerAdapter.fragments.get(2)).recyclerView;

        DetailItemView good = load(list, 0); // instance 101
        assertEquals("Load success", good.statusText.getText().toString());
        assertEquals("Show ad", good.loadAdButton.getText().toString());
        DetailItemView bad = load(list, 1); // instance 102, empty key
        assertEquals("Load failed", bad.statusText.getText().toString());
        assertEquals("Load ad", bad.loadAdButton.getText().toString());
        assertEquals(bad.getResources().getString(R.string.adts_ad_load_failed_text), bad.loadResultText.getText().toString());

        // Both results are in the report of network 0, by instance id.
        Map<Integer, Integer> statusById = new HashMap<>();
        JSONArray networks = new JSONObject(TestSuiteHelper.buildReportJson()).getJSONArray("adnrs");
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.getJSONObject(i);
            JSONArray itrs = network.optJSONArray("itrs");
            // optJSONArray gives null for a network without itrs, so such networks are skipped
            // instead of throwing.
            for (int j = 0; itrs != null && j < itrs.length(); j++) {
                // Only network 0 had instances loaded, so any network carrying itrs must be it.
                assertEquals(0, network.getInt("id"));
                statusById.put(itrs.getJSONObject(j).getInt("id"), itrs.getJSONObject(j).getInt("status"));
            }
        }
        // Status 1 for the loaded instance and 0 for the failed one. Map equality ignores the
        // order inside itrs.
        assertEquals(Map.of(101, 1, 102, 0), statusById);

        // Back on the home screen: the header counts the failed instance and the row is marked.
        detail.onBackPressed();
        // The marker may appear only after posted work runs, hence the waitFor that follows.
        home.restart().resume();
        SuiteEnv.waitFor(() -> networkRow(homeActivity, 0).rightLine.getVisibility() == View.VISIBLE);
        // boundItem is the HeaderItem the adapter last bound; after the one failure its
        // totalInstanceCount is 1.
        assertEquals(1, ((HeaderItem) homeActivity.homeFragment.adapter.boundItem).totalInstanceCount());
    }

    @Test
    public void recreatedViewListsEachInstanceOnce() throws Exception {
        TsDetailActivity detail = SuiteEnv.openDetail(SuiteEnv.launchLoaded(), 0);
        MediationInstanceFragment tab = (MediationInstanceFragment) detail.pagerAdapter.fragments.get(2);
        assertEquals(4, tab.adapter.getItemCount());
        // Detach then attach with commitNow destroys and recreates the fragment's view
        // synchronously but keeps the fragment and its adapter. A recreate that appended the
        // instances again would give 8.
        detail.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        detail.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(4, tab.adapter.getItemCount());
    }

    private static DetailItemView load(RecyclerView list, int position) throws Exception {
        DetailItemView row = (DetailItemView) SuiteEnv.rowAt(list, position);
        row.loadAdButton.performClick();
        // The progress bar hides once a load ends either way, so this waits for both success and
        // failure.
        SuiteEnv.waitFor(() -> row.progressBar.getVisibility() == View.GONE);
        return row;
    }

    /**
     * Finds the home row by mediationId rather than by position, since the failing network is
     * listed first.
     */
    private static AdnItemViewHolder networkRow(TsHomeActivity home, int id) {
        RecyclerView list = home.homeFragment.recyclerView;
        for (int i = 0; i < home.homeFragment.adapter.visibleItems.size(); i++) {
            Object item = home.homeFragment.adapter.visibleItems.get(i);
            if (item instanceof NetworkItem && ((NetworkItem) item).mediationId == id) {
                return (AdnItemViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row for network " + id);
    }
}
