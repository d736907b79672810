/*
 * Tests the public ElviRioTestSuite entry points. Launching from a host stores the app key in
 * AdConfig and shows a DisclaimerDialog whose confirm button is enabled only while its checkbox is
 * checked. getVersion returns a fixed string, and setLogEnable decides what Logger writes to the
 * log. SuiteEnv resets shared state before each test, and tearDown switches logging back off.
 */
package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.adapter.AdConfig;
import app.adapter.Logger;
import app.detail.view.DisclaimerDialog;

import testsupport.SuiteEnv;

@RunWith(RobolectricTestRunner.class)
public class ElviRioTestSuiteTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @After
    public void tearDown() {
        // Logger.enabled is static and outlives the test, so it is reset here to keep later tests
        // from logging.
        Logger.enabled = false;
    }

    @Test
    public void launchOpensHomeWithNoticeWhoseConfirmFollowsTheBox() {
        SuiteEnv.launch(SuiteEnv.APP_KEY);
        assertEquals(SuiteEnv.APP_KEY, AdConfig.getInstance().appKey);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DisclaimerDialog);
        assertTrue(dialog.isShowing());
        CheckBox box = dialog.findViewById(R.id.adts_dialog_checkbox);
        View confirm = dialog.findViewById(R.id.adts_dialog_confirm);
        assertFalse(confirm.isEnabled());
        box.performClick();
        assertTrue(confirm.isEnabled());
        box.performClick();
        assertFalse(confirm.isEnabled());
        // The third click checks the box again, so the confirm tap that follows is able to dismiss
        // the dialog.
        box.performClick();
        confirm.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionAndLogSwitch() {
        assertEquals("1.0.0", ElviRioTestSuite.getVersion());
        ElviRioTestSuite.setLogEnable(false);
        Logger.log("hidden");
        ElviRioTestSuite.setLogEnable(true);
        Logger.log("shown");
        List<String> lines = new ArrayList<>();
        // Robolectric's ShadowLog collects Log calls by tag, so only lines written under
        // Logger.TAG are examined.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            lines.add(item.msg);
        }
        assertTrue(lines.contains("shown"));
        assertFalse(lines.contains("hidden"));
    }
}
