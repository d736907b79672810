/*
 * Switches the status bar icons between dark and light. The icon setter is picked once, when the
 * class loads, from the running SDK level, and on older levels it does nothing.
 */
package app.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark status bar icons on light colours; only API 23 and up has the flag, below it nothing changes.
 */
public class StatusBarIconUtil {

    public interface IconSetter {
        void setDarkIcons(Window window, boolean dark);
    }

    /**
     * The choice is made once and stored in a static final field, so every caller shares one
     * setter and the version check never runs again.
     */
    public static final IconSetter iconSetter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? (window, dark) -> {
                View decor = window.getDecorView();
                int flags = decor.getSystemUiVisibility();
                // Only the light-status-bar bit is set or cleared. Every other system UI
                // visibility flag already on the decor view is kept as it was.
                flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(flags);
            }
            : (window, dark) -> { };
}
