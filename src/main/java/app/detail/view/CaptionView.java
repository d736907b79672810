/*
 * Draws one status chip: it inflates its layout into itself, then tints a background drawable,
 * sets the icon and writes the stage label from a TestStatusRow. The constructor stores the
 * caption before inflating, so inflateLayout already styles it, and applyStyle then runs once
 * more. setCaption restyles only for a non-null caption.
 */
package app.detail.view;

import app.detail.adapter.CaptionStatus;

import adtest.model.TestStatusRow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.elvirio.mediationtestsuite.R;

public class CaptionView extends FrameLayout {

    public ImageView icon;
    public TextView label;
    public TestStatusRow caption;
    public View container;

    public CaptionView(Context context, TestStatusRow caption) {
        super(context);
        this.caption = caption;
        inflateLayout(context);
        applyStyle();
    }

    public void setCaption(TestStatusRow caption) {
        this.caption = caption;

        if (caption != null) {
            applyStyle();
        }
    }

    /**
     * Views must be found here before applyStyle runs, since applyStyle writes to icon, label and
     * container.
     */
    public final void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.adts_view_info_caption, this);

        icon = findViewById(R.id.adts_caption_image);
        label = findViewById(R.id.adts_caption_label);
        container = findViewById(R.id.adts_container);

        if (caption != null) {
            applyStyle();
        }
    }

    /**
     * Needs a non-null caption; the constructor calls it without a check, so a null caption there
     * throws a NullPointerException on caption.status.
     */
    public final void applyStyle() {

        CaptionStatus status = caption.status;
        int colorValue = getResources().getColor(status.colorRes);

        // Change background color
        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.adts_caption_background));
        DrawableCompat.setTint(d, colorValue);
        ViewCompat.setBackground(container, d);

        // Change icon
        icon.setImageResource(status.iconRes);

        // Change label
        String name = getResources().getString(caption.stage.labelRes);
        label.setText(name);
        // OK gets one text color; every other status, which here means ERROR, gets the error text
        // color.
        if (status == CaptionStatus.OK) {
            label.setTextColor(getResources().getColor(R.color.adts_0CA050));
        } else {
            label.setTextColor(getResources().getColor(R.color.adts_DF2E30));
        }

    }

}
