/*
 * Static entry points: launch opens the home screen with an app key, getVersion returns a fixed
 * version string, and setLogEnable sets the shared Logger flag.
 */
package com.elvirio.mediationtestsuite;

import app.adapter.AdConfig;
import app.adapter.Logger;

import android.content.Context;

import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

public class ElviRioTestSuite {
    public static void launch(Context context, String appKey) {
        TsHomeActivity.start(context, appKey);
    }

    /**
     * 获取 {@code TestSuite} 版本号
     */
    public static String getVersion() {
        // The version is returned only while an AdConfig instance exists; otherwise throw null
        // raises a NullPointerException.
        if (AdConfig.getInstance() != null) {
            return "1.0.0";
        }
        throw null;
    }

    public static void setLogEnable(boolean enable) {
        Logger.enabled = enable;
    }

}
