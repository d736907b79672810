/*
 * Checks the home screen's upload button. A TextWatcher records each text the button shows and
 * marks the ones shown while it is disabled. This lets the tests assert the exact sequence:
 * Uploading, then Uploaded or Upload failed. After a success the button re-enables between 1900
 * and 2000 ms of looper time. The report that TestSuiteServer received is then read back and
 * compared field by field, with tiers flattening each network's atrs entries into one string.
 */
package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adtest.model.TrackedAdResult;
import app.adapter.TestSuiteHelper;
import com.elvirio.mediationsdk.ElviRioAds;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import testsupport.SuiteEnv;

/** The upload button posts the report and shows uploading, then success or failure. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();
    /**
     * Filled in order from afterTextChanged, so it holds every text the button has shown since
     * setUp.
     */
    private final List<String> shownTexts = new ArrayList<>();
    private ExtendedFloatingActionButton fab;

    @Before
    public void setUp() throws Exception {
        fab = SuiteEnv.launchLoaded().uploadButton;
        fab.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // isEnabled is read after the text change, so the suffix records whether the
                // button was disabled when that text appeared.
                shownTexts.add(s.toString() + (fab.isEnabled() ? "" : " (disabled)"));
            }
        });
    }

    @Test
    public void uploadPostsReportAndShowsSuccessThenIdle() throws Exception {
        List<TrackedAdResult> instances = TestSuiteHelper.getNetworkById(0).adInstances;
        // Marking results directly on the model gives the report one success and one failure
        // without running any ad load.
        instances.get(0).markSuccess(null, null);
        instances.get(1).markFailed("504", "Ad unit key is empty");

        fab.performClick();
        SuiteEnv.waitFor(() -> shownTexts.contains("Uploaded (disabled)"));
        // The text is set before the button is disabled, so "Uploading" is seen while still enabled.
        assertEquals(Arrays.asList("Uploading", "Uploaded (disabled)"), shownTexts);
        // Looper time is advanced by 1900 ms and then 100 ms, which places the re-enable inside
        // that last step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(fab.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(fab.isEnabled());

        // awaitReports allows up to 5000 ms for one report to arrive before the last one is read.
        assertTrue(env.server.awaitReports(1, 5000));
        JSONObject report = env.server.getLastReport();
        assertEquals(SuiteEnv.APP_KEY, report.getString("k"));
        assertEquals(TestSuiteHelper.reportId, report.getString("rid"));
        JSONArray adnrs = report.getJSONArray("adnrs");
        // Two networks, with the failing one first.
        assertEquals(2, adnrs.length());

        // Network 1 misses its SDK, adapter and manifest entries; network 0 passes every check.
        JSONObject failing = adnrs.getJSONObject(0);
        assertEquals(1, failing.getInt("id"));
        assertEquals("applovin-sdk-key", failing.getString("appKey"));
        // Three tiers of types 0, 1 and 2, each with status 0 and its error codes; the third tier
        // carries two codes.
        assertEquals("[{0:0:[1000]}, {1:0:[1002]}, {2:0:[1006, 1007]}]", tiers(failing));
        // No instance results for network 1, since none of its instances was touched.
        assertFalse(failing.has("itrs"));

        JSONObject passing = adnrs.getJSONObject(1);
        assertEquals(0, passing.getInt("id"));
        assertEquals(SuiteEnv.APP_KEY, passing.getString("appKey"));
        assertEquals(ElviRioAds.getSDKVersion(), passing.getString("adpv"));
        assertEquals("[{0:1:[]}, {1:1:[]}, {2:1:[]}]", tiers(passing));
        JSONArray itrs = passing.getJSONArray("itrs");
        assertEquals(2, itrs.length());
        assertEquals(101, itrs.getJSONObject(0).getInt("id"));
        assertEquals(1, itrs.getJSONObject(0).getInt("status"));
        // Only a positive timestamp is required; its exact value depends on when markSuccess ran.
        assertTrue(itrs.getJSONObject(0).getLong("ts") > 0);
        assertEquals(102, itrs.getJSONObject(1).getInt("id"));
        assertEquals(0, itrs.getJSONObject(1).getInt("status"));
        // The "504" code string passed to markFailed comes out as an integer.
        assertEquals(504, itrs.getJSONObject(1).getInt("code"));
    }

    @Test
    public void uploadWithServerDownShowsFailure() throws Exception {
        // The rule's server is stopped before the click so that the post fails; after still calls
        // stop on it.
        env.server.stop();
        fab.performClick();
        SuiteEnv.waitFor(() -> shownTexts.contains("Upload failed (disabled)"));
        assertEquals(Arrays.asList("Uploading", "Upload failed (disabled)"), shownTexts);
    }

    /** Each "atrs" entry as {type:status:[error codes]}. */
    private static String tiers(JSONObject adnr) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray atrs = adnr.getJSONArray("atrs");
        for (int i = 0; i < atrs.length(); i++) {
            JSONObject tier = atrs.getJSONObject(i);
            List<Integer> codes = new ArrayList<>();
            // A tier without errors gives null here, which becomes an empty list, as in the
            // passing network's [] entries.
            JSONArray errors = tier.optJSONArray("errors");
            for (int j = 0; errors != null && j < errors.length(); j++) {
                codes.add(errors.getJSONObject(j).getInt("code"));
            }
            out.add("{" + tier.getInt("type") + ":" + tier.getInt("status") + ":" + codes + "}");
        }
        return out.toString();
    }
}
