// Stand-in for the ElviRio mediation SDK (the maker's SDK, served by no registry; the README names it).
package com.elvirio.mediationsdk.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;
import com.elvirio.mediationsdk.utils.error.ElviRioError;

/**
 * The ElviRio network's adapter for full-screen formats (rewarded, interactive, interstitial).
 * A load makes the ad ready; show puts a full-screen window labelled with the format and ad unit
 * over the activity, with a "Close" button (back also closes). Closing reports onAdClosed. One
 * load allows one show.
 */
public class ElviRioAdapter extends CustomAdEvent {

    private boolean ready;
    private String adUnit;
    private Dialog dialog;

    public ElviRioAdapter() {
    }

    @Override
    protected boolean supportsFormat(int format) {
        return format == FORMAT_REWARDED || format == FORMAT_INTERACTIVE || format == FORMAT_INTERSTITIAL;
    }

    @Override
    protected void onLoad(Activity activity, String adUnit, int format) {
        this.adUnit = adUnit;
        ready = true;
        notifyLoaded(null);
    }

    @Override
    public void show(Activity activity) {
        if (!ready) {
            notifyShowFailed(new ElviRioError(ElviRioError.CODE_AD_NOT_READY, "No ad is ready to show"));
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            notifyShowFailed(new ElviRioError(ElviRioError.CODE_SHOW_FAILED, "No running activity to show the ad in"));
            return;
        }
        ready = false;

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(ElviRioBanner.colorOf(adUnit));
        TextView label = new TextView(activity);
        label.setText("ElviRio test " + formatName(getFormat()) + " ad\n" + adUnit);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        final Dialog window = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        window.setContentView(root);
        window.setCancelable(true);
        close.setOnClickListener((View v) -> window.dismiss());
        window.setOnDismissListener(d -> {
            if (dialog == window) {
                dialog = null;
            }
            notifyClosed();
        });
        try {
            window.show();
            dialog = window;
        } catch (RuntimeException e) {
            notifyShowFailed(new ElviRioError(ElviRioError.CODE_SHOW_FAILED, "Ad window failed: " + e));
        }
    }

    @Override
    public void destroy(Activity activity) {
        super.destroy(activity);
        ready = false;
        Dialog window = dialog;
        dialog = null;
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    private static String formatName(int format) {
        switch (format) {
            case FORMAT_REWARDED:
                return "rewarded";
            case FORMAT_INTERACTIVE:
                return "interactive";
            default:
                return "interstitial";
        }
    }
}
