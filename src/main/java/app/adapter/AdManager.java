/*
 * Routes each detail-screen row's ad load and show through the SDK and reports the outcome to that
 * row's listener. initAd either calls loadAd at once or first initialises the SDK, carrying the
 * row key in a PendingLoad so that the continuation reuses the same reservation. loadAd builds the
 * network's ad class by reflection and gives it a Callbacks bound to the row key. showAd picks a
 * dialog or a full-screen show for the loaded event. Every outcome passes through loadFailed,
 * showFailed, closed or Callbacks, and each of these looks up the listener in the shared listeners
 * map only at delivery time. The in-flight mark in loadStates is set by reserve and cleared when
 * the load's success or failure is delivered, or when a pending load is dropped.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.elvirio.mediationsdk.ElviRioAds;
import com.elvirio.mediationsdk.mediation.CustomAdEvent;
import com.elvirio.mediationsdk.mediation.CustomNativeEvent;
import com.elvirio.mediationsdk.nativead.AdInfo;
import com.elvirio.mediationsdk.utils.error.ElviRioError;

import adtest.model.AdResult;
import adtest.model.NetworkItem;
import app.detail.view.BannerAdDialog;
import app.detail.view.NativeAdDialog;
import app.ui.fragment.AdEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Loads and shows the test ads of the detail screen's two lists (Test ID and Instance).
 *
 * <p>Every row has a key: one int per pair of (listener object, row position), handed out from a
 * counter the first time the pair is seen. The two lists have different adapters as listeners, so
 * their rows never share a key although both count positions from 0. The three maps below are
 * keyed by it:
 * <ul>
 * <li>{@link #listeners}: who gets the row's callbacks. Every SDK callback looks the listener up
 * here when it arrives, so after {@link #clearCallbacks()} (the detail screen closed) a late
 * callback changes nothing.</li>
 * <li>{@link #loadedAds}: the row's loaded, not yet shown ad.</li>
 * <li>{@link #loadStates}: TRUE while the row's load (including a pending SDK init) is in flight;
 * another load of that row meanwhile is ignored.</li>
 * </ul>
 * All callbacks to an {@link AdEventListener} run on the main thread. Call from the main thread.
 */
public final class AdManager {

    /** Failure codes of this class; the SDK's own failures carry its numeric code as a string. */
    public static final String CODE_NO_ACTIVITY = "2001";
    public static final String CODE_NO_NETWORK = "2002";
    public static final String CODE_CLASS_MISSING = "2003";
    public static final String CODE_CLASS_INVALID = "2004";
    public static final String CODE_LOAD_EXCEPTION = "2005";
    public static final String CODE_NOTHING_TO_SHOW = "2006";
    public static final String CODE_SHOW_EXCEPTION = "2007";

    /**
     * Unlike the two maps below, this is not a concurrent map, so it depends on the class rule
     * that calls come from the main thread.
     */
    public static final SparseArray<AdEventListener> listeners = new SparseArray<>();
    /**
     * Holds at most one event per row: a newer load replaces the older one and destroys it in
     * onAdLoaded, and showAd removes the event it shows.
     */
    public static final ConcurrentMap<Integer, CustomAdEvent> loadedAds = new ConcurrentHashMap<>();
    /**
     * Only TRUE is ever stored and a missing key means no load is in flight, so the putIfAbsent in
     * reserve acts as a per-row try-lock.
     */
    public static final ConcurrentMap<Integer, Boolean> loadStates = new ConcurrentHashMap<>();

    /** Row keys per listener (weak, so a finished screen's adapter can be collected). */
    private static final Map<AdEventListener, SparseIntArray> rowKeys = new WeakHashMap<>();
    /**
     * It is advanced only inside the synchronized keyOf and never goes back, so a key is never
     * handed out twice, even after a listener has been collected.
     */
    private static int nextKey = 1;

    private AdManager() {
    }

    /**
     * Starts a row's load. Network 0 is the SDK's own: while the SDK is not initialised it is
     * initialised first with AdConfig's app key, and SdkInitCallback continues with loadAd.
     */
    public static void initAd(int position, Context context, int mediationId, AdResult result, AdEventListener listener) {
        // Resolved before the branch because both SDK initialisation and loading need an Activity.
        Activity activity = findActivity(context);
        // Only network 0 needs the SDK initialised first; any other network, an SDK that is
        // already initialised, or a missing Activity goes straight to loadAd. That method reserves
        // the row itself and reports CODE_NO_ACTIVITY when there is no Activity.
        if (mediationId != 0 || ElviRioAds.isInit() || activity == null) {
            loadAd(activity, mediationId, result, listener, position);
            return;
        }
        // Reserved before init, so a second tap during initialisation is ignored. loadAd later
        // skips reserve for the PendingLoad, because its putIfAbsent would find the TRUE mark and
        // drop the load.
        int key = keyOf(listener, position);
        if (!reserve(key, listener)) {
            return;
        }
        Logger.log("Initializing the ElviRio SDK before loading row " + position);
        // The PendingLoad carries only the row key, so the continuation reaches whichever listener
        // is registered for the row when init finishes, not the one passed in now.
        ElviRioAds.init(activity, AdConfig.getInstance().appKey,
                new SdkInitCallback(activity, result, new PendingLoad(key), position));
    }

    /**
     * Loads the row's ad: the class is the network's banner class (bannerClass) for format 0, its
     * native class (nativeClass) for 1, its adapter class (customAdapterClass when set, else
     * adapterClass) otherwise. Ends in listener.onAdEvent(position, event, ad) or
     * listener.onAdError(position, code, message).
     */
    public static void loadAd(Activity activity, int mediationId, AdResult result, AdEventListener listener, int position) {
        final int key;
        if (listener instanceof PendingLoad) {
            // The continuation of initAd: the row is already reserved.
            key = ((PendingLoad) listener).key;
            // clearCallbacks ran while the SDK was initialising, so no one is listening; the mark
            // is removed anyway so that loadStates does not keep the row reserved forever.
            if (listeners.get(key) == null) {
                Logger.log("Dropping the load of row " + position + ": its screen is gone");
                loadStates.remove(key);
                return;
            }
        } else {
            // A direct call gets or creates the pair's key; if the row is already loading it
            // returns here silently, and no callback follows.
            key = keyOf(listener, position);
            if (!reserve(key, listener)) {
                return;
            }
        }

        // Checked only after the reservation, so the mark removal inside loadFailed matches the
        // reservation just made.
        if (activity == null) {
            loadFailed(key, position, CODE_NO_ACTIVITY, "No activity to load the ad in");
            return;
        }
        if (result == null) {
            loadFailed(key, position, CODE_NOTHING_TO_SHOW, "No ad to load");
            return;
        }
        NetworkItem network = TestSuiteHelper.getNetworkById(mediationId);
        if (network == null) {
            loadFailed(key, position, CODE_NO_NETWORK, "Unknown ad network " + mediationId);
            return;
        }
        int format = result.adFormat;
        String className;
        if (format == CustomAdEvent.FORMAT_BANNER) {
            className = network.bannerClass;
        } else if (format == CustomAdEvent.FORMAT_NATIVE) {
            className = network.nativeClass;
        } else {
            // For any other format a non-empty customAdapterClass wins; an empty or null one falls
            // back to adapterClass.
            className = TextUtils.isEmpty(network.customAdapterClass) ? network.adapterClass : network.customAdapterClass;
        }

        CustomAdEvent event;
        try {
            // A null className, meaning the network has no class for this format, makes
            // Class.forName throw NullPointerException; the first catch reports it as
            // CODE_CLASS_MISSING, the same as an absent class.
            Class<?> cls = Class.forName(className);
            // Checked before instantiation, so a class of the wrong type fails with
            // CODE_CLASS_INVALID and its constructor never runs.
            if (!CustomAdEvent.class.isAssignableFrom(cls)) {
                loadFailed(key, position, CODE_CLASS_INVALID, className + " is not an ad class");
                return;
            }
            // Needs a no-argument constructor; one that is absent, inaccessible or throws lands in
            // the second catch as CODE_CLASS_INVALID.
            event = (CustomAdEvent) cls.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NullPointerException | LinkageError e) {
            loadFailed(key, position, CODE_CLASS_MISSING, "Ad class " + className + " is missing");
            return;
        } catch (Exception e) {
            loadFailed(key, position, CODE_CLASS_INVALID, "Ad class " + className + " cannot be created: " + e);
            return;
        }

        Map<String, String> config = new HashMap<>();
        config.put(CustomAdEvent.KEY_NETWORK_KEY, network.appKey);
        config.put(CustomAdEvent.KEY_AD_UNIT, result.adUnitId);
        // The format travels as a string, so per the loadAd description a banner sends "0" and a
        // native sends "1".
        config.put(CustomAdEvent.KEY_FORMAT, String.valueOf(format));
        Logger.log("Loading " + className + ", ad unit " + result.adUnitId + ", format " + format);
        try {
            // A new Callbacks is made for each load and bound to the row key, so the outcome goes
            // to whatever listener the key maps to when it arrives, not necessarily the one passed
            // in.
            event.loadAd(activity, config, new Callbacks(key, position, activity));
        } catch (RuntimeException e) {
            event.destroy(activity);
            loadFailed(key, position, CODE_LOAD_EXCEPTION, "Load failed: " + e);
        }
    }

    /**
     * Shows the row's loaded ad: a banner in BannerAdDialog, a native in NativeAdDialog, the
     * other formats full screen through the event. The close ends in
     * listener.onAdClosed(position), a failure in listener.onAdShowFailed(position, code, message).
     */
    public static void showAd(int position, Context context, int mediationId, AdResult result, AdEventListener listener) {
        // keyOf returns the same key the row's load used, so the dialogs and Callbacks below reach
        // this listener.
        int key = keyOf(listener, position);
        // Registered here as well as at load time, because the key may be new (keyOf creates one
        // for a pair it has not seen) or may have been emptied by clearCallbacks.
        listeners.put(key, listener);
        Activity activity = findActivity(context);
        if (activity == null) {
            showFailed(key, position, CODE_NO_ACTIVITY, "No activity to show the ad in");
            return;
        }
        CustomAdEvent event = result == null ? null : result.event;
        if (event == null) {
            showFailed(key, position, CODE_NOTHING_TO_SHOW, "No loaded ad to show");
            return;
        }
        // The ad is no longer waiting to be shown, whichever row key it was loaded under.
        loadedAds.values().remove(event);
        try {
            if (result.adFormat == CustomAdEvent.FORMAT_BANNER) {
                // adObject is what the load reported along with the event, and a banner needs a
                // View to place in its dialog.
                if (!(result.adObject instanceof View)) {
                    showFailed(key, position, CODE_NOTHING_TO_SHOW, "No banner view to show");
                    return;
                }
                BannerAdDialog dialog = new BannerAdDialog(activity);
                dialog.adView = (View) result.adObject;
                dialog.adEvent = event;
                // Any dismissal of the dialog, by the user or by code, counts as the close.
                dialog.setOnDismissListener(d -> closed(key, position));
                dialog.show();
            } else if (result.adFormat == CustomAdEvent.FORMAT_NATIVE) {
                if (!(result.adObject instanceof AdInfo) || !(event instanceof CustomNativeEvent)) {
                    showFailed(key, position, CODE_NOTHING_TO_SHOW, "No native ad to show");
                    return;
                }
                NativeAdDialog dialog = new NativeAdDialog(activity);
                dialog.adInfo = (AdInfo) result.adObject;
                dialog.nativeEvent = (CustomNativeEvent) event;
                dialog.setOnDismissListener(d -> closed(key, position));
                dialog.show();
            } else {
                // A new Callbacks, so the full-screen close and any show failure reach this row's
                // current listener.
                event.setListener(new Callbacks(key, position, activity));
                event.show(activity);
            }
        } catch (RuntimeException e) {
            showFailed(key, position, CODE_SHOW_EXCEPTION, "Show failed: " + e);
        }
    }

    /** Drops every listener: callbacks still to come reach no one. */
    public static void clearCallbacks() {
        // loadedAds and loadStates are left as they are; a load still in flight ends in Callbacks
        // or loadFailed, which clear its mark and destroy an ad that has no listener left.
        listeners.clear();
    }

    /** The row's key: one per (listener object, position), distinct across listeners. */
    static synchronized int keyOf(AdEventListener listener, int position) {
        // A PendingLoad already carries its key, so it is never entered in rowKeys.
        if (listener instanceof PendingLoad) {
            return ((PendingLoad) listener).key;
        }
        // Worked keys: adapter A asks for positions 0 and 1 and gets 1 and 2, then adapter B asks
        // for position 0 and gets 3; A's position 0 asked again gets 1 again.
        SparseIntArray keys = rowKeys.get(listener);
        if (keys == null) {
            keys = new SparseIntArray();
            rowKeys.put(listener, keys);
        }
        int index = keys.indexOfKey(position);
        if (index >= 0) {
            return keys.valueAt(index);
        }
        int key = nextKey++;
        keys.put(position, key);
        return key;
    }

    /** Marks the row's load in flight and its listener; false when a load is already in flight. */
    private static boolean reserve(int key, AdEventListener listener) {
        // The listener is stored even when the reservation fails, so the newer listener receives
        // the result of the load already in flight.
        listeners.put(key, listener);
        if (loadStates.putIfAbsent(key, Boolean.TRUE) != null) {
            Logger.log("A load of this row is already in flight; ignoring another");
            return false;
        }
        return true;
    }

    /**
     * Walks the ContextWrapper chain: a theme wrapper around an Activity gives that Activity, and
     * a chain that ends without one gives null.
     */
    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    private static void loadFailed(int key, int position, String code, String message) {
        Logger.error("Ad load failed, row " + position + ": " + code + " " + message);
        // The mark is removed in the same main-thread step as the callback, so the row becomes
        // free again exactly when its listener hears of the failure.
        TestSuiteHelper.runOnMainThread(() -> {
            loadStates.remove(key);
            AdEventListener listener = listeners.get(key);
            if (listener != null) {
                listener.onAdError(position, code, message);
            }
        });
    }

    private static void showFailed(int key, int position, String code, String message) {
        Logger.error("Ad show failed, row " + position + ": " + code + " " + message);
        // There is no load mark to clear, because showing never reserves the row.
        TestSuiteHelper.runOnMainThread(() -> {
            AdEventListener listener = listeners.get(key);
            if (listener != null) {
                listener.onAdShowFailed(position, code, message);
            }
        });
    }

    private static void closed(int key, int position) {
        // Shared by both dialogs' dismissals, the full-screen close and PendingLoad.
        TestSuiteHelper.runOnMainThread(() -> {
            AdEventListener listener = listeners.get(key);
            if (listener != null) {
                listener.onAdClosed(position);
            }
        });
    }

    /** The SDK's callbacks for one row's load, and later its full-screen show. */
    private static final class Callbacks implements CustomAdEvent.Listener {
        final int key;
        final int position;
        final Activity activity;

        Callbacks(int key, int position, Activity activity) {
            this.key = key;
            this.position = position;
            this.activity = activity;
        }

        @Override
        public void onAdLoaded(CustomAdEvent event, Object ad) {
            // All state changes for a loaded ad happen on the main thread, the thread the class
            // rule names for listener calls.
            TestSuiteHelper.runOnMainThread(() -> {
                loadStates.remove(key);
                AdEventListener listener = listeners.get(key);
                if (listener == null) {
                    // No one can show it any more.
                    event.destroy(activity);
                    return;
                }
                // A second load of the same row before it is shown replaces the stored event and
                // destroys the older one, unless the same event was reported twice.
                CustomAdEvent previous = loadedAds.put(key, event);
                if (previous != null && previous != event) {
                    previous.destroy(activity);
                }
                Logger.log("Ad loaded, row " + position);
                listener.onAdEvent(position, event, ad);
            });
        }

        @Override
        public void onAdFailed(CustomAdEvent event, ElviRioError error) {
            // The event is destroyed first; the SDK's numeric code becomes the string code, so for
            // example 5 becomes "5".
            event.destroy(activity);
            loadFailed(key, position, String.valueOf(error.getErrorCode()), error.getErrorMessage());
        }

        @Override
        public void onAdClosed(CustomAdEvent event) {
            closed(key, position);
        }

        @Override
        public void onAdShowFailed(CustomAdEvent event, ElviRioError error) {
            showFailed(key, position, String.valueOf(error.getErrorCode()), error.getErrorMessage());
        }
    }

    /**
     * Stands for a row's listener while the SDK initialises: what SdkInitCallback reports goes to
     * the listener registered for the row at that time, and a failure ends the row's load.
     */
    private static final class PendingLoad implements AdEventListener {
        final int key;

        PendingLoad(int key) {
            this.key = key;
        }

        @Override
        public void onAdEvent(int position, CustomAdEvent event, Object ad) {
            // Clears the row's mark itself, because this path never passes through
            // Callbacks.onAdLoaded, and then forwards to the row's current listener.
            loadStates.remove(key);
            AdEventListener listener = listeners.get(key);
            if (listener != null) {
                listener.onAdEvent(position, event, ad);
            }
        }

        @Override
        public void onAdError(int position, String code, String message) {
            // A failure during init ends the row's load through loadFailed, which also clears the
            // mark that initAd reserved.
            loadFailed(key, position, code, message);
        }

        @Override
        public void onAdClosed(int position) {
            closed(key, position);
        }

        @Override
        public void onAdShowFailed(int position, String code, String message) {
            showFailed(key, position, code, message);
        }
    }
}
