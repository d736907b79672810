// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk.mediation;

import android.app.Activity;

import com.elvirio.mediationsdk.nativead.NativeAdView;

/**
 * A native ad: it loads an AdInfo, and the app binds it into a NativeAdView, whose child views
 * are set before registerNativeView.
 */
public abstract class CustomNativeEvent extends CustomAdEvent {

    protected NativeAdView nativeAdView;

    public void registerNativeView(NativeAdView adView) {
        this.nativeAdView = adView;
    }

    @Override
    public void destroy(Activity activity) {
        super.destroy(activity);
        nativeAdView = null;
    }
}
