/*
 * Defines the three load states of an ad result. Each state is bound to Android resource ids for
 * its icon, color, label text and background, so a view can style a state straight from the enum
 * value.
 */
package adtest.model;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.elvirio.mediationtestsuite.R;

public enum LoadState {
    WAITING(R.drawable.adts_icon_question, R.color.adts_46A8EE,
            R.string.adts_waiting_for_test, R.drawable.adts_ad_load_waiting_bg_6dp),
    FAILED(R.drawable.adts_icon_warning, R.color.adts_ECB057,
            R.string.adts_ad_load_failed, R.drawable.adts_ad_load_failed_bg_6dp),
    SUCCESS(R.drawable.adts_icon_successfull, R.color.adts_0CA050,
            R.string.adts_ad_load_success, R.drawable.adts_ad_load_success_bg_6dp);

    public final @DrawableRes
    int iconRes;

    public final @ColorRes
    int colorRes;

    public final @StringRes
    int textRes;

    public final @DrawableRes
    int backgroundRes;

    /**
     * The label comes third and the background fourth, so keep that argument order when adding a
     * state.
     */
    LoadState(@DrawableRes int iconRes, @ColorRes int colorRes, @StringRes int textRes, @DrawableRes int background) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.backgroundRes = background;
        this.textRes = textRes;
    }
}
