/*
 * Colours the status bar on API 23 and up by turning on system bar background drawing and then
 * setting the colour.
 */
package app.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * API 23 and up: the window draws the status bar itself, in the given colour.
 */
@TargetApi(Build.VERSION_CODES.M)
public class ModernStatusBarColorSetter implements WindowColorSetter {
    @Override
    public void setStatusBarColor(Window window, int color) {
        // The colour is only drawn once this flag is set. Unlike the API 21 setter, this one
        // leaves FLAG_TRANSLUCENT_STATUS as it is.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
