/*
 * Shows a loaded native ad full-screen over a transparent background and releases it on close.
 * Callers set adInfo and nativeEvent before show(): onCreate creates the NativeAdView, and
 * bindNativeAd fills a fresh ad layout from adInfo, marks its title, text, icon, media and button
 * views, registers the NativeAdView with the event and puts it into the container. dismiss
 * destroys the event through the owner Activity and clears it.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirio.mediationsdk.mediation.CustomNativeEvent;
import com.elvirio.mediationsdk.nativead.AdIconView;
import com.elvirio.mediationsdk.nativead.AdInfo;
import com.elvirio.mediationsdk.nativead.MediaView;
import com.elvirio.mediationsdk.nativead.NativeAdView;
import com.elvirio.mediationtestsuite.R;

public class NativeAdDialog extends Dialog {

    public CustomNativeEvent nativeEvent;
    public ViewGroup adContainer;
    public AdInfo adInfo;
    public NativeAdView nativeAdView;

    public NativeAdDialog(Context context) {
        super(context, R.style.adts_Transparent_Dialog);
        // getContext() is a theme wrapper, so the Activity is kept as the owner for dismiss.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adts_dialog_native, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer = view.findViewById(R.id.adts_ad_parent);
        // The NativeAdView is built here, so a bindNativeAd call before onCreate returns early at
        // its null check.
        nativeAdView = new NativeAdView(getContext());
        bindNativeAd();
        findViewById(R.id.adts_close).setOnClickListener(v -> dismiss());
        view.setOnClickListener(v -> dismiss()); // 点击外部区域关闭对话框
    }

    @Override
    public void dismiss() {
        // The native event is destroyed only when the dialog was created with an Activity;
        // otherwise it is just dropped.
        if (nativeEvent != null) {
            if (getOwnerActivity() != null) {
                nativeEvent.destroy(getOwnerActivity());
            }
        }
        nativeEvent = null;
        super.dismiss();
    }

    public final void bindNativeAd() {
        // If any of the three is null, binding is skipped and the container stays as the layout
        // defines it.
        if (nativeAdView == null || adInfo == null || nativeEvent == null) {
            return;
        }

        // Emptying the wrapper first keeps a repeated bind from stacking a second ad layout inside
        // it.
        nativeAdView.removeAllViews();
        View nativeView = View.inflate(getContext(), R.layout.adts_native_ad_layout, null);
        TextView title = nativeView.findViewById(R.id.adts_ad_title);
        title.setText(adInfo.getTitle());
        TextView desc = nativeView.findViewById(R.id.adts_ad_text);
        desc.setText(adInfo.getDesc());
        Button btn = nativeView.findViewById(R.id.adts_ad_btn);
        btn.setText(adInfo.getCallToActionText());
        MediaView mediaView = nativeView.findViewById(R.id.adts_ad_media);
        AdIconView iconView = nativeView.findViewById(R.id.adts_ad_icon_media);
        adContainer.removeAllViews();

        nativeAdView.addView(nativeView);
        // The role setters run before registerNativeView, so the event receives a view whose
        // title, text, icon, media and button are already marked.
        nativeAdView.setTitleView(title);
        nativeAdView.setDescView(desc);
        nativeAdView.setAdIconView(iconView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setCallToActionView(btn);
        nativeEvent.registerNativeView(nativeAdView);

        // The layout was inflated without a parent and so had no layout params; ViewGroup.addView
        // gives a child without params default ones, so these lines depend on coming after that
        // call.
        nativeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        nativeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF);
        adContainer.addView(nativeAdView);
    }
}
