/*
 * Records the outcome of one ad load: its LoadState, the loaded ad object and event, a timestamp
 * and a LoadDetail summary. Each mark method sets these fields together and replaces detail with a
 * new LoadDetail, so a detail read earlier keeps the previous outcome.
 */
package adtest.model;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

public class AdResult {
    public LoadState loadState = LoadState.WAITING;
    public String adUnitId;
    public LoadDetail detail;
    public CustomAdEvent event;

    public Object adObject;
    public boolean loaded;
    public String errorMessage;

    public int adFormat;
    public int mediationId = -1;
    public long timestamp;

    /**
     * Sets resultType 0 and success 1; reason and description stay null in the new detail.
     */
    public void markSuccess(CustomAdEvent event, Object adObject) {
        this.event = event;
        this.adObject = adObject;
        loaded = true;
        loadState = LoadState.SUCCESS;
        timestamp = System.currentTimeMillis();
        detail = new LoadDetail();
        detail.resultType = 0;
        detail.success = 1;
    }

    public void markFailed(String reason, String description) {
        event = null;
        adObject = null;
        loaded = false;
        loadState = LoadState.FAILED;
        timestamp = System.currentTimeMillis();
        detail = new LoadDetail();
        detail.resultType = 0;
        detail.success = 0;
        detail.reason = reason;
        detail.description = description;
    }

    /**
     * Unlike markFailed, this leaves loadState unchanged and sets resultType 1 instead of 0.
     */
    public void markError(String reason, String description) {
        event = null;
        adObject = null;
        loaded = false;
        timestamp = System.currentTimeMillis();
        detail = new LoadDetail();
        detail.resultType = 1;
        detail.success = 0;
        detail.reason = reason;
        detail.description = description;
    }
}
