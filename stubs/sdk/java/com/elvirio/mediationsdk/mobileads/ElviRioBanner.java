// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk.mobileads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;

/**
 * The ElviRio network's banner: loads a 320x50 dp coloured View labelled with its ad unit. The
 * colour follows from the ad unit key.
 */
public class ElviRioBanner extends CustomAdEvent {

    private TextView bannerView;

    public ElviRioBanner() {
    }

    @Override
    protected boolean supportsFormat(int format) {
        return format == FORMAT_BANNER;
    }

    @Override
    protected void onLoad(Activity activity, String adUnit, int format) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView view = new TextView(activity);
        view.setText("ElviRio test banner\n" + adUnit);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(colorOf(adUnit));
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        bannerView = view;
        notifyLoaded(view);
    }

    @Override
    public void destroy(Activity activity) {
        super.destroy(activity);
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    static int colorOf(String key) {
        float hue = (key.hashCode() & 0x7fffffff) % 360;
        return Color.HSVToColor(new float[]{hue, 0.6f, 0.75f});
    }
}
