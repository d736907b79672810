/*
 * Walks the Test ID tab through three rows. Each row is first loaded by loaded, then shown by a
 * second tap on the same button. The banner opens in a BannerAdDialog holding the loaded view, the
 * native ad opens a NativeAdDialog with the ad's text, and the interstitial opens its own window
 * whose Close is reported back to the row's entry. Each dialog is fetched with
 * ShadowDialog.getLatestDialog, so it must be read right after the tap that opened it.
 */
package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import adtest.model.BasicAdResult;
import app.detail.adapter.TestIdItemView;
import app.detail.view.BannerAdDialog;
import app.detail.view.NativeAdDialog;
import app.ui.fragment.DetailTestFragment;
import app.ui.list.AdEntryAdapter;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;

import testsupport.SuiteEnv;

/** The Test ID tab loads then shows a banner, a native and a full-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class TestIdTabTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @Test
    public void loadThenShowBannerNativeAndFullScreen() throws Exception {
        TsDetailActivity detail = SuiteEnv.openDetail(SuiteEnv.launchLoaded(), 0);
        detail.tabLayout.getTabAt(1).select();
        DetailTestFragment tab = (DetailTestFragment) detail.pagerAdapter.fragments.get(1);

        // Banner (row 0): load, then show in BannerAdDialog with the loaded view in it.
        TestIdItemView banner = loaded(tab, 0);
        // After a successful load the button reads Show ad, so this second tap shows the ad rather
        // than loading it.
        banner.loadAdButton.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof BannerAdDialog && shown.isShowing());
        View adView = ((BannerAdDialog) shown).adContainer.getChildAt(0);
        assertTrue(adView instanceof TextView && ((TextView) adView).getText().toString().contains("test-banner"));
        // Showing resets the button to Load ad.
        assertEquals("Load ad", banner.loadAdButton.getText().toString());
        shown.findViewById(R.id.adts_close).performClick();
        assertFalse(shown.isShowing());

        // Native (row 1): NativeAdDialog binds the loaded ad's texts.
        TestIdItemView nativeRow = loaded(tab, 1);
        nativeRow.loadAdButton.performClick();
        shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof NativeAdDialog && shown.isShowing());
        TextView desc = shown.findViewById(R.id.adts_ad_text);
        assertEquals("Ad unit test-native", desc.getText().toString());
        // The native dialog is dismissed directly, so the interstitial's window becomes the latest
        // dialog afterwards.
        shown.dismiss();

        // Interstitial (row 2): shown full screen by the ad itself; its Close is reported back.
        TestIdItemView full = loaded(tab, 2);
        full.loadAdButton.performClick();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        ArrayList<View> close = new ArrayList<>();
        // The interstitial's close control is found by its visible text anywhere in the window's
        // view tree, since no view id is used for it.
        window.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        BasicAdResult entry = ((AdEntryAdapter) tab.recyclerView.getAdapter()).getEntry(2);
        // The close is reported back asynchronously, so the entry is polled until resultType is 1;
        // after that it no longer counts as loaded.
        SuiteEnv.waitFor(() -> entry.detail.resultType == 1);
        assertFalse(window.isShowing());
        assertFalse(entry.loaded);
    }

    /** Taps the row's Load ad and waits for the load; status and result text follow. */
    private static TestIdItemView loaded(DetailTestFragment tab, int position) throws Exception {
        TestIdItemView row = (TestIdItemView) SuiteEnv.rowAt(tab.recyclerView, position);
        assertEquals("Load ad", row.loadAdButton.getText().toString());
        // Every row must start untouched; a row that was already loaded fails here.
        assertEquals("Waiting for test", row.statusText.getText().toString());
        row.loadAdButton.performClick();
        SuiteEnv.waitFor(() -> row.loadAdButton.getText().toString().equals("Show ad"));
        assertEquals("Load success", row.statusText.getText().toString());
        assertEquals(View.VISIBLE, row.loadResultText.getVisibility());
        assertEquals(row.getResources().getString(R.string.adts_ad_load_success_text), row.loadResultText.getText().toString());
        return row;
    }
}
