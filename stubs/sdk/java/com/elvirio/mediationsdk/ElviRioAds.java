// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvirio.mediationsdk.utils.error.ElviRioError;

/**
 * SDK entry point: version, initialisation with an app key, and its state. No network is used:
 * any non-empty app key initialises the SDK.
 */
public final class ElviRioAds {

    private static final String SDK_VERSION = "1.0.0";

    private static volatile boolean initialized;

    private ElviRioAds() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Initialises the SDK. The callback (may be null) runs later on the main thread: onError with
     * CODE_NO_ACTIVITY for a null activity, CODE_APP_KEY_EMPTY for an empty key, otherwise
     * onSuccess. isInit() is true from the moment a call succeeds; a later call with a valid key
     * succeeds again.
     */
    public static void init(Activity activity, String appKey, final InitCallback callback) {
        final ElviRioError error;
        if (activity == null) {
            error = new ElviRioError(ElviRioError.CODE_NO_ACTIVITY, "Activity is null");
        } else if (TextUtils.isEmpty(appKey) || appKey.trim().isEmpty()) {
            error = new ElviRioError(ElviRioError.CODE_APP_KEY_EMPTY, "App key is empty");
        } else {
            error = null;
            initialized = true;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        });
    }

    public static boolean isInit() {
        return initialized;
    }
}
