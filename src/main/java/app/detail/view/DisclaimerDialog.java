/*
 * Shows a disclaimer that the user leaves by ticking a checkbox and pressing confirm; back presses
 * and outside touches cannot cancel it, and its width is fitted to the screen.
 */
package app.detail.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.elvirio.mediationtestsuite.R;

public class DisclaimerDialog extends Dialog {

    public DisclaimerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adts_dialog_disclaimer);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View confirmView = findViewById(R.id.adts_dialog_confirm);
        CheckBox checkBox = findViewById(R.id.adts_dialog_checkbox);
        // Confirm is enabled exactly while the box is ticked; unticking disables it again.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> confirmView.setEnabled(isChecked));
        confirmView.setOnClickListener(v -> dismiss());
        if (getWindow() != null) {
            Window window = getWindow();
            getWindow().setBackgroundDrawableResource(R.drawable.adts_dialog_bg_4dp);
            Display display = window.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Takes 72dp off the screen width in total: on a 1080px screen at 3x density, 216px
            // are removed for a width of 864px.
            attrs.width = screenSize.x - getContext().getResources().getDimensionPixelSize(R.dimen.adts_72dp);
            window.setAttributes(attrs);
        }
    }
}
