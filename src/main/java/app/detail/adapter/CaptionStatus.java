/*
 * Maps each caption outcome, error or ok, to the icon drawable and tint color resource that
 * CaptionView reads when it styles a status chip.
 */
package app.detail.adapter;

import com.elvirio.mediationtestsuite.R;

public enum CaptionStatus {

    ERROR(0, R.drawable.adts_icon_alert, R.color.adts_14DF2E30),
    OK(1, R.drawable.adts_icon_successfull, R.color.adts_1A0CA050);

    public final int iconRes;
    public final int colorRes;

    CaptionStatus(int value, int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

}
