/*
 * Holds an item's SDK, adapter and configuration statuses, all starting at ERROR.
 */
package adtest.model;

import app.detail.adapter.CaptionStatus;

public class StatusSummary {
    public CaptionStatus sdkStatus = CaptionStatus.ERROR;
    public CaptionStatus adapterStatus = CaptionStatus.ERROR;
    public CaptionStatus configStatus = CaptionStatus.ERROR;

    /**
     * Counts ERROR statuses from 0 to 3; a fresh summary gives 3.
     */
    public int countErrors() {
        int count = (sdkStatus == CaptionStatus.ERROR ? 1 : 0);
        count += (adapterStatus == CaptionStatus.ERROR ? 1 : 0);
        count += (configStatus == CaptionStatus.ERROR ? 1 : 0);
        return count;
    }
}
