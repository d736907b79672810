/*
 * Pairs a check stage with the caption status shown for it; each stage carries the string resource
 * of its label.
 */
package adtest.model;

import app.detail.adapter.CaptionStatus;

import androidx.annotation.StringRes;

import com.elvirio.mediationtestsuite.R;

public class TestStatusRow {
    public enum Stage {
        SDK(R.string.adts_sdk),
        ADAPTER(R.string.adts_adapter),
        CONFIGURE(R.string.adts_configure);

        // string resource of this stage's label
        public final int labelRes;

        Stage(@StringRes int labelRes) {
            this.labelRes = labelRes;
        }
    }

    /**
     * Both fields are final, so a row is fixed once built, and showing a new status takes a new
     * row.
     */
    public final Stage stage;
    public final CaptionStatus status;

    public TestStatusRow(CaptionStatus status, Stage stage, String label) {
        this.status = status;
        this.stage = stage;
    }
}
