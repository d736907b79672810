// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk.mobileads;

import android.app.Activity;

import com.elvirio.mediationsdk.mediation.CustomNativeEvent;
import com.elvirio.mediationsdk.nativead.AdInfo;
import com.elvirio.mediationsdk.nativead.NativeAdView;

/**
 * The ElviRio network's native ad: loads an AdInfo whose texts name its ad unit; registering a
 * NativeAdView paints its icon and media views.
 */
public class ElviRioNative extends CustomNativeEvent {

    private String adUnit;

    public ElviRioNative() {
    }

    @Override
    protected boolean supportsFormat(int format) {
        return format == FORMAT_NATIVE;
    }

    @Override
    protected void onLoad(Activity activity, String adUnit, int format) {
        this.adUnit = adUnit;
        notifyLoaded(new AdInfo("ElviRio test native ad", "Ad unit " + adUnit, "Learn more"));
    }

    @Override
    public void registerNativeView(NativeAdView adView) {
        super.registerNativeView(adView);
        if (adView == null || adUnit == null) {
            return;
        }
        int color = ElviRioBanner.colorOf(adUnit);
        if (adView.getAdIconView() != null) {
            adView.getAdIconView().setBackgroundColor(color);
        }
        if (adView.getMediaView() != null) {
            adView.getMediaView().setBackgroundColor(color);
        }
    }
}
