/*
 * Drives the filter panel of the detail screen's Instance tab. After one instance fails to load,
 * chips plus Apply narrow the list, Clear plus Apply restores all four instances, and Close
 * detaches the panel from its container. open taps the fab and returns the tab's FilterView.
 * settle idles the looper so the panel's hide animation has ended before visibility is checked.
 */
package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.detail.adapter.DetailItemView;
import app.detail.view.FilterView;
import app.ui.fragment.MediationInstanceFragment;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;

import testsupport.SuiteEnv;

/** The instance filter's status and format chips, Apply, Clear and Close. */
@RunWith(RobolectricTestRunner.class)
public class InstanceFilterTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @Test
    public void chipsNarrowTheListClearRestoresItCloseHidesThePanel() throws Exception {
        TsDetailActivity detail = SuiteEnv.openDetail(SuiteEnv.launchLoaded(), 0);
        // Tab index 2 is Instance, the same order TsDetailActivityTest asserts.
        detail.tabLayout.getTabAt(2).select();
        MediationInstanceFragment tab = (MediationInstanceFragment) detail.pagerAdapter.fragments.get(2);
        // Instance 102 (empty key) fails; the others stay waiting.
        DetailItemView row = (DetailItemView) SuiteEnv.rowAt(tab.recyclerView, 1);
        // Loading this instance is what gives the Load failed chip a match; without it the
        // filtered list would be empty.
        row.loadAdButton.performClick();
        SuiteEnv.waitFor(() -> "Load failed".contentEquals(row.statusText.getText()));

        FilterView filter = open(detail, tab);
        filter.loadFailedChip.performClick();
        filter.applyButton.performClick();
        assertEquals(List.of(102), keys(tab));
        // Apply hides the panel with an animation, so its visibility is checked only after the
        // looper has run it out.
        settle();
        assertEquals(View.GONE, detail.filterContainer.getVisibility());

        // The returned FilterView is ignored and the first one is reused, which relies on
        // tab.filterView staying the same object.
        open(detail, tab);
        // Clear runs first so the Load failed chip from the previous round does not combine with
        // Native.
        filter.clearButton.performClick();
        filter.nativeChip.performClick();
        filter.applyButton.performClick();
        assertEquals(List.of(103), keys(tab));
        settle();

        open(detail, tab);
        filter.clearButton.performClick();
        filter.applyButton.performClick();
        assertEquals(List.of(101, 102, 103, 104), keys(tab));
        settle();

        open(detail, tab);
        filter.closeButton.performClick();
        settle();
        assertEquals(View.GONE, detail.filterContainer.getVisibility());
        assertNull(filter.getParent());
    }

    /** Taps the filter button; the panel shows in the detail screen's filter container. */
    private static FilterView open(TsDetailActivity detail, MediationInstanceFragment tab) {
        tab.fab.performClick();
        assertSame(detail.filterContainer, tab.filterView.getParent());
        assertEquals(View.VISIBLE, detail.filterContainer.getVisibility());
        return tab.filterView;
    }

    private static List<Integer> keys(MediationInstanceFragment tab) {
        settle();
        List<Integer> keys = new ArrayList<>();
        // The count comes from the RecyclerView's adapter but the ids come from
        // tab.adapter.entries. Both must be the same adapter, with entries in display order.
        for (int i = 0; i < tab.recyclerView.getAdapter().getItemCount(); i++) {
            keys.add(tab.adapter.entries.get(i).instanceId);
        }
        assertEquals(View.VISIBLE, tab.recyclerView.getVisibility());
        return keys;
    }

    /** Lets the panel's animations run to their end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
