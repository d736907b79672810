/*
 * Colours the status bar on API 21 and 22. It clears translucency, turns on drawing of the system
 * bar backgrounds, and only then sets the colour.
 */
package app.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * API 21 and 22: a translucent status bar is turned off first, so the colour shows.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LegacyStatusBarColorSetter implements WindowColorSetter {
    @Override
    public void setStatusBarColor(Window window, int color) {
        // Window.setStatusBarColor has no visible effect while FLAG_TRANSLUCENT_STATUS is set, so
        // this flag must be cleared before the colour is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the bar's background, and the colour passed
        // below would never show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
