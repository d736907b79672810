/*
 * Shows an already loaded banner ad view full-screen over a transparent background and releases
 * the ad when it closes. Callers set adView and adEvent before show(), because onCreate puts
 * adView into the layout's container through refreshAdView. dismiss detaches the view, destroys
 * the event through the owner Activity and clears it; the close button and any tap on the root
 * view both lead there.
 */
package app.detail.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elvirio.mediationsdk.mediation.CustomAdEvent;
import com.elvirio.mediationtestsuite.R;

public class BannerAdDialog extends Dialog {

    public CustomAdEvent adEvent;
    public ViewGroup adContainer;
    public View adView;

    public BannerAdDialog(Context context) {
        super(context, R.style.adts_Transparent_Dialog);
        // getContext() is a theme wrapper, so the Activity is kept as the owner for dismiss.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adts_dialog_banner, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Stretching the window over the whole screen makes the root view cover it, so the root's
        // click listener below closes the dialog on any tap outside the ad.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer = view.findViewById(R.id.adts_ad_parent);

        refreshAdView();
        findViewById(R.id.adts_close).setOnClickListener(v -> dismiss());
        view.setOnClickListener(v -> dismiss());
    }

    @Override
    public void dismiss() {
        // adView leaves its parent before the event is destroyed. Destroy runs only when the
        // dialog was created with an Activity; otherwise adEvent is just dropped.
        detachAdView();
        if (adEvent != null) {
            if (getOwnerActivity() != null) {
                adEvent.destroy(getOwnerActivity());
            }
        }
        adEvent = null;
        super.dismiss();
    }

    /**
     * A view may have only one parent, so adView is first removed from any old parent; then the
     * container is emptied and holds it alone.
     */
    public final void refreshAdView() {
        if (adView != null && adContainer != null) {
            detachAdView();
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
    }

    public final void detachAdView() {
        View view = adView;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }
}
