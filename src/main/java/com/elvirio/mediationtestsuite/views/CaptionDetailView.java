/*
 * Shows one test status row as a caption: an icon, a tinted background and a label whose color
 * follows the row's status, with label text taken from the row's stage. initView inflates and
 * looks up the views once; refresh then pushes caption into them, so it can run only after
 * initView and only with a non-null caption.
 */
package com.elvirio.mediationtestsuite.views;

import adtest.model.TestStatusRow;
import app.detail.adapter.CaptionStatus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.elvirio.mediationtestsuite.R;

public class CaptionDetailView extends FrameLayout {
    public View containerView;
    public ImageView iconView;
    public TextView labelView;
    public TestStatusRow caption;

    /**
     * Caption is stored before initView, so initView already refreshes once. The constructors that
     * take attributes leave caption null and show nothing until setCaption.
     */
    public CaptionDetailView(Context context, TestStatusRow caption) {
        super(context);
        this.caption = caption;
        initView(context);
        refresh();
    }

    public CaptionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CaptionDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A null caption is stored without a refresh, so the views keep showing the previous row.
     */
    public void setCaption(TestStatusRow caption) {
        this.caption = caption;
        if (caption != null) {
            refresh();
        }
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adts_view_detail_caption, this);
        iconView = findViewById(R.id.adts_caption_image);
        labelView = findViewById(R.id.adts_caption_label);
        containerView = findViewById(R.id.adts_container);
        if (caption != null) {
            refresh();
        }
    }

    /**
     * Requires a non-null caption whose status and stage are set.
     */
    public final void refresh() {
        CaptionStatus status = caption.status;
        int color = getResources().getColor(status.colorRes);
        // The background drawable is wrapped with DrawableCompat so that setTint also works on
        // older platform versions, then tinted with the status color.
        Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(
                getContext(), R.drawable.adts_caption_background));
        DrawableCompat.setTint(background, color);

        ViewCompat.setBackground(containerView, background);
        iconView.setImageResource(status.iconRes);

        String label = getResources().getString(caption.stage.labelRes);
        labelView.setText(label);

        // Only OK uses the first label color; every other status gets the second.
        if (status == CaptionStatus.OK) {
            labelView.setTextColor(getResources().getColor(R.color.adts_0CA050));
        } else {
            labelView.setTextColor(getResources().getColor(R.color.adts_DF2E30));
        }
    }
}
