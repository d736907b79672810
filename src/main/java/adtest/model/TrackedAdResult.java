package adtest.model;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

import app.adapter.AdapterVersionLoader;
import app.adapter.TestSuiteHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Every mark also adds this result to the report. Failures are tracked in AdapterVersionLoader.adapterErrors,
 * keyed by mediationId and then by instanceId.
 */
public class TrackedAdResult extends AdResult {

    public int instanceId;
    public String placementName;
    public String instanceName;
    public int placementId;
    public boolean reported;

    @Override
    public void markSuccess(CustomAdEvent event, Object adObject) {
        super.markSuccess(event, adObject);
        TestSuiteHelper.addReportItem(this);

        // Set before clearing, so a later markFailed on this object is no longer recorded as a
        // failure.
        reported = true;
        // a successful load clears an earlier failure of this instance
        AdapterVersionLoader state = TestSuiteHelper.testSuiteConfig;
        if (state != null) {
            Map<Integer, Map<Integer, TrackedAdResult>> failed = state.adapterErrors;
            Map<Integer, TrackedAdResult> results;
            if (failed != null && (results = failed.get(mediationId)) != null) {
                results.remove(instanceId);
            }
        }
    }

    @Override
    public void markFailed(String reason, String description) {
        super.markFailed(reason, description);
        TestSuiteHelper.addReportItem(this);

        AdapterVersionLoader state = TestSuiteHelper.testSuiteConfig;
        // Only results never reported as loaded are recorded. A repeat failure with the same
        // mediationId and instanceId replaces the earlier entry.
        if (state != null && !reported) {
            if (state.adapterErrors == null) {
                state.adapterErrors = new HashMap<>();
            }
            Map<Integer, TrackedAdResult> results = state.adapterErrors.get(mediationId);
            if (results == null) {
                results = new HashMap<>();
                state.adapterErrors.put(mediationId, results);
            }
            results.put(instanceId, this);
        }
    }

    /**
     * resultType 1 with success 1 marks expiry. loadState, event and adObject are left unchanged.
     */
    public void markExpired() {
        loaded = false;
        timestamp = System.currentTimeMillis();
        detail = new LoadDetail();
        detail.resultType = 1;
        detail.success = 1;
        TestSuiteHelper.addReportItem(this);
    }

    @Override
    public void markError(String reason, String description) {
        super.markError(reason, description);
        TestSuiteHelper.addReportItem(this);
    }
}
