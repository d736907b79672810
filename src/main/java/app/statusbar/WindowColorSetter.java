/*
 * Sets one window's status bar color; StatusBarUtil picks an implementation per platform.
 */
package app.statusbar;

import android.view.Window;

import androidx.annotation.ColorInt;

public interface WindowColorSetter {
    void setStatusBarColor(Window window, @ColorInt int color);
}
