// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvirio.mediationsdk.ElviRioAds;
import com.elvirio.mediationsdk.utils.error.ElviRioError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One ad of one network. A subclass is created by its public no-argument constructor, loaded once
 * with loadAd, shown (full-screen formats) with show, and released with destroy. Every listener
 * call is posted to the main thread and goes to the listener set at that time; after destroy
 * there are none.
 */
public abstract class CustomAdEvent {

    /** Config key: the network's key (for the ElviRio network, the app key). */
    public static final String KEY_NETWORK_KEY = "networkKey";
    /** Config key: the ad unit key; an empty one fails the load. */
    public static final String KEY_AD_UNIT = "adUnit";
    /** Config key: the format, as a decimal string of one of the FORMAT_ values. */
    public static final String KEY_FORMAT = "format";

    public static final int FORMAT_BANNER = 0;
    public static final int FORMAT_NATIVE = 1;
    public static final int FORMAT_REWARDED = 2;
    public static final int FORMAT_INTERACTIVE = 3;
    public static final int FORMAT_INTERSTITIAL = 4;

    public interface Listener {
        /** ad is the banner View, the native AdInfo, or null for full-screen formats. */
        void onAdLoaded(CustomAdEvent event, Object ad);

        void onAdFailed(CustomAdEvent event, ElviRioError error);

        void onAdClosed(CustomAdEvent event);

        void onAdShowFailed(CustomAdEvent event, ElviRioError error);
    }

    private static Handler mainHandler;

    private volatile Listener listener;
    protected Map<String, String> config = Collections.emptyMap();

    /** Replaces the listener; show reports the close or the failure to it. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Loads with the config (KEY_NETWORK_KEY, KEY_AD_UNIT, KEY_FORMAT). Fails with
     * CODE_NO_ACTIVITY, CODE_NOT_INITIALIZED (ElviRioAds.init has not succeeded),
     * CODE_AD_UNIT_EMPTY or CODE_FORMAT_UNSUPPORTED, checked in that order.
     */
    public final void loadAd(Activity activity, Map<String, String> config, Listener listener) {
        this.listener = listener;
        this.config = config == null ? Collections.<String, String>emptyMap() : new HashMap<>(config);
        String adUnit = this.config.get(KEY_AD_UNIT);
        int format = getFormat();
        if (activity == null) {
            notifyFailed(new ElviRioError(ElviRioError.CODE_NO_ACTIVITY, "Activity is null"));
        } else if (!ElviRioAds.isInit()) {
            notifyFailed(new ElviRioError(ElviRioError.CODE_NOT_INITIALIZED, "ElviRio SDK is not initialized"));
        } else if (TextUtils.isEmpty(adUnit) || adUnit.trim().isEmpty()) {
            notifyFailed(new ElviRioError(ElviRioError.CODE_AD_UNIT_EMPTY, "Ad unit key is empty"));
        } else if (!supportsFormat(format)) {
            notifyFailed(new ElviRioError(ElviRioError.CODE_FORMAT_UNSUPPORTED,
                    "Format " + this.config.get(KEY_FORMAT) + " is not supported by " + getClass().getSimpleName()));
        } else {
            onLoad(activity, adUnit, format);
        }
    }

    /** Shows a loaded full-screen ad. Formats that are not full screen report a show failure. */
    public void show(Activity activity) {
        notifyShowFailed(new ElviRioError(ElviRioError.CODE_SHOW_FAILED,
                getClass().getSimpleName() + " is not a full-screen ad"));
    }

    /** Releases the ad; no listener call follows. */
    public void destroy(Activity activity) {
        listener = null;
    }

    /** The config's format, or -1 when it is missing or not a number. */
    protected final int getFormat() {
        try {
            return Integer.parseInt(config.get(KEY_FORMAT).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    protected abstract boolean supportsFormat(int format);

    /** Called on the loading thread with a checked config; must end in notifyLoaded or notifyFailed. */
    protected abstract void onLoad(Activity activity, String adUnit, int format);

    protected final void notifyLoaded(final Object ad) {
        post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onAdLoaded(this, ad);
            }
        });
    }

    protected final void notifyFailed(final ElviRioError error) {
        post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onAdFailed(this, error);
            }
        });
    }

    protected final void notifyClosed() {
        post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onAdClosed(this);
            }
        });
    }

    protected final void notifyShowFailed(final ElviRioError error) {
        post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onAdShowFailed(this, error);
            }
        });
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
