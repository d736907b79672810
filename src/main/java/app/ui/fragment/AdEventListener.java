package app.ui.fragment;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

public interface AdEventListener {

    /**
     * Every callback carries the ad format it belongs to.
     */
    void onAdEvent(int format, CustomAdEvent event, Object value);

    void onAdError(int format, String code, String message);

    void onAdClosed(int format);

    void onAdShow(int format, String creativeType, String trigger);
}
