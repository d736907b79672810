/*
 * Writes debug, info and error lines under one TAG through android.util.Log, but only while the
 * static enabled flag is set; the flag starts off.
 */
package app.adapter;

import android.util.Log;

/**
 * The suite's log output; nothing is written unless enabled.
 */
public class Logger {

    public static final String TAG = "ElviRioTS";

    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
