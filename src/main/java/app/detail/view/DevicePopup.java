/*
 * Opens a small menu popup at the top-end corner of the anchor's window with two entries: one
 * shows the advertising id through ConfirmDialog, the other closes the menu and calls
 * exitListener. Both entries dismiss the popup and clear popupWindow, so the next show() inflates
 * a fresh one.
 */
package app.detail.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.statusbar.StatusBarUtil;
import com.elvirio.mediationtestsuite.R;

public class DevicePopup {

    public Context context;
    public PopupWindow popupWindow;
    public OnExitListener exitListener;
    public View anchorView;

    public DevicePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        // A call while the menu is visible is ignored, so menus are not stacked.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.adts_poput_window, null);

        popupView.findViewById(R.id.adts_device_id).setOnClickListener(v -> {
            if (this.popupWindow != null) {
                this.popupWindow.dismiss();
            }
            this.popupWindow = null;
            ConfirmDialog.showDeviceId(context);
        });

        popupView.findViewById(R.id.adts_exit).setOnClickListener(v -> {
            if (this.popupWindow != null) {
                this.popupWindow.dismiss();
            }
            this.popupWindow = null;
            if (exitListener != null) {
                exitListener.onExit();
            }
        });

        // The last argument makes the popup focusable, which together with outside touches lets a
        // tap outside close it.
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setOutsideTouchable(true);
        // Top-end corner, below the status bar plus a 40dp bar
        int offset = StatusBarUtil.getStatusBarHeight(context) + context.getResources().getDimensionPixelSize(R.dimen.adts_40dp);
        // For example, a 72px status bar and a 40dp dimension of 120px at 3x density put the
        // popup's top edge at y = 192.
        this.popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.END, 0, offset);
    }

    public interface OnExitListener {
        void onExit();
    }
}
