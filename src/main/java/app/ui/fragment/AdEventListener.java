package app.ui.fragment;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

public interface AdEventListener {

    /**
     * Every callback carries the position of the row it belongs to.
     */
    void onAdEvent(int position, CustomAdEvent event, Object ad);

    void onAdError(int position, String code, String message);

    void onAdClosed(int position);

    void onAdShowFailed(int position, String code, String message);
}
