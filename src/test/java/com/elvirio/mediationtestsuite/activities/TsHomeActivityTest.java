/*
 * Tests TsHomeActivity's own behaviour. onResultChanged repaints the toolbar, search view and
 * status bar together. The search menu item swaps the toolbar for a search view that narrows the
 * list, and clearing the search restores it. The overflow popup's Exit item finishes the activity
 * and resets the static state in TestSuiteHelper, AdManager and AdConfig.
 */
package com.elvirio.mediationtestsuite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adtest.model.NetworkItem;
import app.adapter.AdConfig;
import app.adapter.AdManager;
import app.adapter.TestSuiteHelper;
import app.ui.list.AdEntryAdapter;
import com.elvirio.mediationsdk.mobileads.ElviRioBanner;
import com.elvirio.mediationtestsuite.R;

import testsupport.SuiteEnv;

@RunWith(RobolectricTestRunner.class)
public class TsHomeActivityTest {
    private static final int GREEN = 0xFF0CA050;
    private static final int RED = 0xFFDF2E30;

    @Rule
    public final SuiteEnv env = new SuiteEnv();

    /**
     * All three surfaces must carry the same colour, and both backgrounds are cast to
     * ColorDrawable, so any other kind of background fails the cast.
     */
    private static void assertColours(TsHomeActivity home, int colour) {
        assertEquals(colour, ((ColorDrawable) home.toolbar.getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) home.searchView.getBackground()).getColor());
        assertEquals(colour, home.getWindow().getStatusBarColor());
    }

    @Test
    public void resultPaintsToolbarSearchAndStatusBar() throws Exception {
        TsHomeActivity home = SuiteEnv.launchLoaded();
        // The demo data has a failing network, so the list reports a failure.
        assertColours(home, RED);
        home.onResultChanged(true);
        assertColours(home, GREEN);
        home.onResultChanged(false);
        assertColours(home, RED);
    }

    @Test
    public void searchNarrowsRowsAndCloseRestores() throws Exception {
        TsHomeActivity home = SuiteEnv.launchLoaded();
        shadowOf(home).clickMenuItem(R.id.adts_search);
        assertEquals(View.GONE, home.toolbar.getVisibility());
        assertEquals(View.VISIBLE, home.searchView.getVisibility());

        home.searchView.queryInput.setText("elvi");
        // Filtering completes through the main looper, so the count is polled; 2 means the header
        // plus ElviRio.
        SuiteEnv.waitFor(() -> home.homeFragment.adapter.getItemCount() == 2);
        assertEquals("ElviRio", ((NetworkItem) home.homeFragment.adapter.visibleItems.get(1)).displayName);

        home.searchView.clearButton.performClick();
        // Clearing brings back all three items and also closes the search view.
        SuiteEnv.waitFor(() -> home.homeFragment.adapter.getItemCount() == 3);
        assertEquals(View.VISIBLE, home.toolbar.getVisibility());
        assertEquals(View.GONE, home.searchView.getVisibility());
    }

    @Test
    public void exitFinishesAndClearsSharedState() throws Exception {
        TsHomeActivity home = SuiteEnv.launchLoaded();
        // The shared AdManager maps are filled first, so the assertions prove that Exit empties
        // them, not merely that they started empty.
        AdManager.listeners.put(1, new AdEntryAdapter(null, null));
        AdManager.loadedAds.put(1, new ElviRioBanner());
        AdManager.loadStates.put(1, true);

        shadowOf(home).clickMenuItem(R.id.adts_menu_more);
        // The overflow menu is a PopupWindow, found through the application's shadow as the latest
        // one shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.adts_exit).performClick();

        assertTrue(home.isFinishing());
        assertNull(TestSuiteHelper.testSuiteConfig);
        assertNull(TestSuiteHelper.report);
        assertNull(TestSuiteHelper.reportId);
        assertEquals(0, AdManager.listeners.size());
        assertTrue(AdManager.loadedAds.isEmpty());
        assertTrue(AdManager.loadStates.isEmpty());
        assertNull(AdConfig.instance);
    }
}
