/*
 * Shows a one-button message dialog whose title, content, button text and confirm callback come
 * from a DialogParams object. showDeviceId fills the params with the advertising id and an OK
 * label, attaches them, then calls show(). onCreate reads them in bindViews, so params must be set
 * before the dialog is first shown.
 */
package app.detail.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import app.adapter.AdvertisingIdProvider;
import com.elvirio.mediationtestsuite.R;

public class ConfirmDialog extends Dialog {

    public DialogParams params;
    public TextView titleView;
    public TextView contentView;
    public TextView confirmView;

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void showDeviceId(Context context) {
        DialogParams params = new DialogParams(context, R.style.adts_DialogTheme);
        params.title = context.getString(R.string.adts_device_id);
        params.content = AdvertisingIdProvider.getAdvertisingId();
        params.confirmText = context.getString(R.string.adts_ok);
        // With no listener, pressing the button only dismisses the dialog.
        params.listener = null;

        ConfirmDialog dialog = new ConfirmDialog(params.context, params.themeRes);
        dialog.params = params;
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches do not close it, so the user closes it through the
        // confirm button.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.adts_dialog_bg_4dp);
        }
        setContentView(R.layout.adts_dialog);
        titleView = findViewById(R.id.adts_dialog_title);
        contentView = findViewById(R.id.adts_dialog_content);
        confirmView = findViewById(R.id.adts_dialog_confirm);
        bindViews();
    }

    /**
     * Does nothing when params is null, which leaves the layout's own texts and no click handler.
     * The listener runs before dismiss, so it still sees a showing dialog.
     */
    public final void bindViews() {
        if (params != null) {
            titleView.setText(params.title);
            contentView.setText(params.content);
            confirmView.setText(params.confirmText);
            confirmView.setOnClickListener(view -> {
                if (params.listener != null) {
                    params.listener.onConfirm(this);
                }
                dismiss();
            });
        }
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }

    /**
     * Holds what the dialog shows; only the context and theme go through the constructor, and the
     * rest are filled field by field.
     */
    public static class DialogParams {
        public final int themeRes;
        public Context context;
        public String title;
        public String content;
        public OnConfirmListener listener;
        public String confirmText;

        public DialogParams(Context context, @StyleRes int themeRes) {
            this.context = context;
            this.themeRes = themeRes;
        }
    }
}
