/*
 * Tests TestSuiteHelper's parsing of the init JSON, its building of the sorted network list with
 * manifest issues, and its report JSON. All of these go through the static testSuiteConfig and
 * report fields, which tearDown clears.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import adtest.model.CheckIssue;
import adtest.model.NetworkConfig;
import adtest.model.NetworkItem;
import adtest.model.ReportData;
import adtest.model.TrackedAdResult;

/** Rules of TestSuiteHelper where faults would hide behind a list that still loads. */
@RunWith(RobolectricTestRunner.class)
public class TestSuiteHelperTest {

    @After
    public void tearDown() {
        // Both fields are static and read by other classes, so they are reset after each test.
        TestSuiteHelper.testSuiteConfig = null;
        TestSuiteHelper.report = null;
    }

    @Test
    public void getReportDataReadsMissingArraysAndSkipsUnsupportedGroups() throws Exception {
        // "sections" and "notes" are missing. "adns" is empty. Groups 1 and 2 have an unsupported
        // "t" or no "t" at all. Only group 3, with t 4, survives, and its adFormat is 4.
        ReportData data = TestSuiteHelper.getReportData("{\"appId\":\"a\",\"adns\":[],"
                + "\"pls\":[{\"id\":1,\"t\":9,\"n\":\"odd\"},{\"id\":2,\"n\":\"no t\"},{\"id\":3,\"t\":4,\"n\":\"ok\"}]}");
        // A missing "sections" array leaves the field null, but a missing "notes" array gives an
        // empty list. Both behaviours are checked.
        assertNull(data.sections);
        assertEquals(0, data.notes.size());
        assertEquals(1, data.groups.size());
        assertEquals(3, data.groups.get(0).id);
        assertEquals(4, data.groups.get(0).adFormat);
        assertNull(data.groups.get(0).items);
    }

    @Test
    public void buildTestSuiteConfigFlagsDashboardSettingsAndPutsMoreErrorsFirst() throws Exception {
        // No manifest entries: network 1 fails SDK, adapter and manifest; network 0 passes them.
        AdvertisingIdProvider.activities = new ArrayList<>();
        // The manifest lists are emptied so that only the bundled networks' own checks decide each
        // row's issues.
        AdvertisingIdProvider.permissions = new ArrayList<>();
        AdvertisingIdProvider.receivers = new ArrayList<>();
        AdvertisingIdProvider.providers = new ArrayList<>();
        AdvertisingIdProvider.metaData = null;
        // The only note is for network 1 and has an empty appKey.
        ReportData data = new ReportData();
        ReportData.Note emptyKey = new ReportData.Note();
        emptyKey.mediationId = 1;
        emptyKey.appKey = "";
        data.notes = Collections.singletonList(emptyKey);

        TestSuiteHelper.buildTestSuiteConfig(RuntimeEnvironment.getApplication(), data);

        // Network 1 has more errors, so it sorts before network 0.
        List<NetworkItem> rows = TestSuiteHelper.testSuiteConfig.adapterList;
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).mediationId);
        // The 1005 after the manifest codes appears only for network 1, which has the note with
        // the empty appKey.
        assertEquals("[1006, 1007, 1005]", codes(rows.get(0).manifestIssues));
        assertEquals(0, rows.get(1).mediationId);
        assertEquals("[1004]", codes(rows.get(1).manifestIssues));
        // Both rows count as failed networks: network 1 for its checks and network 0 for its 1004
        // issue.
        assertEquals(2, TestSuiteHelper.testSuiteConfig.header.failedAdnCount);
    }

    @Test
    public void buildReportJsonSendsAddedReportItems() throws Exception {
        // The report has a single placement, keyed 0, for buildReportJson to fill.
        NetworkConfig report = new NetworkConfig();
        NetworkConfig.Placement placement = new NetworkConfig.Placement();
        placement.id = 0;
        report.placements = new LinkedHashMap<>();
        report.placements.put(0, placement);
        TestSuiteHelper.report = report;

        // Marking a result while TestSuiteHelper.report is set writes it into the report. Network
        // 0 gets one success and one failure; network 5 gets one failure.
        mark(0, 7, 3, "pk-7").markSuccess(null, null);
        mark(0, 8, 3, "pk-8").markFailed("504", "empty key");
        mark(5, 9, 3, "pk-9").markFailed("504", "no such network");

        // Only the first adnrs entry is read. It holds network 0's instances.
        JSONObject adnr = new JSONObject(TestSuiteHelper.buildReportJson()).getJSONArray("adnrs").getJSONObject(0);
        JSONArray itrs = adnr.getJSONArray("itrs");
        // Two entries means only network 0's two marks are listed here, in the order they were
        // made.
        assertEquals(2, itrs.length());
        // A success has status 1 and no code or msg fields.
        assertEquals("{\"id\":7,\"adnId\":0,\"pid\":3,\"pk\":\"pk-7\",\"status\":1}", entry(itrs.getJSONObject(0)));
        // A failure has status 0. The string code "504" is sent as the number 504, together with
        // the message.
        assertEquals("{\"id\":8,\"adnId\":0,\"pid\":3,\"pk\":\"pk-8\",\"status\":0,\"code\":504,\"msg\":\"empty key\"}",
                entry(itrs.getJSONObject(1)));
    }

    /**
     * Sets only the ids and key the report uses. The caller then calls markSuccess or markFailed.
     */
    private static TrackedAdResult mark(int network, int id, int placementId, String key) {
        TrackedAdResult result = new TrackedAdResult();
        result.mediationId = network;
        result.instanceId = id;
        result.placementId = placementId;
        result.adUnitId = key;
        return result;
    }

    /** The entry's id, adnId, pid, pk, status and, where present, code and msg. */
    private static String entry(JSONObject item) throws Exception {
        JSONObject out = new JSONObject();
        // Copying only these keys, in this order, keeps any other fields the entry carries out of
        // the compared string.
        for (String name : new String[] {"id", "adnId", "pid", "pk", "status", "code", "msg"}) {
            if (item.has(name)) {
                out.put(name, item.get(name));
            }
        }
        return out.toString();
    }

    private static String codes(List<CheckIssue> issues) {
        List<Integer> out = new ArrayList<>();
        for (CheckIssue issue : issues) {
            out.add(issue.code);
        }
        return out.toString();
    }
}
