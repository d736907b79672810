/*
 * Colors the status bar and switches its icons between dark and light to suit the chosen color. A
 * static initializer picks one WindowColorSetter by API level. From API 23 it uses the modern
 * setter. On API 21–22 it uses the legacy setter unless build.prop marks an EMUI ROM. Otherwise it
 * uses a no-op setter.
 */
package app.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class StatusBarUtil {

    public static WindowColorSetter impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new ModernStatusBarColorSetter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isEmuiRom()) {
            impl = new LegacyStatusBarColorSetter();
        } else {
            impl = new WindowColorSetter() {
                @Override
                public void setStatusBarColor(Window window, @ColorInt int color) {
                    // Do nothing
                }
            };
        }
    }

    /**
     * Any failure while reading build.prop leaves the properties empty, so the check falls back to
     * false.
     */
    private static boolean isEmuiRom() {
        File file = new File(Environment.getRootDirectory(), "build.prop");
        boolean result = false;
        if (file.exists()) {
            Properties properties = new Properties();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                properties.load(fileInputStream);
            } catch (Exception ignored) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            result = properties.containsKey("ro.build.hw_emui_api_level");
        }
        return result;
    }

    public static int getStatusBarHeight(final Context context) {
        int height = 0;
        try {
            // Falls back to 0 when the platform dimension is missing or the lookup throws.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ignored) {
        }
        return height;
    }

    /**
     * The weights 38, 75 and 15 sum to 128, so >>7 keeps the value in 0–255. White gives 255 > 225
     * and selects dark icons; pure green gives 75*255>>7 = 149 and keeps light icons.
     */
    public static void setStatusBarColor(Activity act, @ColorInt int color) {
        // weighted luminance of the color on a 0-255 scale
        boolean dark = (38 * Color.red(color) + 75 * Color.green(color)
                + 15 * Color.blue(color) >> 7) > 225;
        Window window = act.getWindow();
        // Fullscreen windows are left untouched; the masked flag is either 0 or positive, so this
        // means the flag is not set.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) <= 0) {
            impl.setStatusBarColor(window, color);
            StatusBarIconUtil.iconSetter.setDarkIcons(window, dark);
        }
    }
}
