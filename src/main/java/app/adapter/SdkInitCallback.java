/*
 * Receives the result of the mediation SDK initialization for one pending ad load. On success it
 * starts the load again with the stored activity, result, listener and row position. On failure it
 * logs the error and reports its code and message to the listener at that position.
 */
package app.adapter;

import android.app.Activity;

import adtest.model.AdResult;
import app.ui.fragment.AdEventListener;

import com.elvirio.mediationsdk.InitCallback;
import com.elvirio.mediationsdk.utils.error.ElviRioError;

public final class SdkInitCallback implements InitCallback {

    public final Activity activity;
    public final AdResult result;
    public final AdEventListener loadCallback;
    public final int position;


    public SdkInitCallback(Activity activity, AdResult result, AdEventListener loadCallback, int position) {
        this.activity = activity;
        this.result = result;
        this.loadCallback = loadCallback;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // On success, the load is retried with the stored result, listener and row position.
        AdManager.loadAd(activity, 0, result, loadCallback, position);
    }

    @Override
    public void onError(ElviRioError error) {
        // The listener is optional; with a null listener the failure is only logged.
        Logger.error("PlacementId: " + result.adUnitId + ", Ad Load Failed: ElviRioSdk Init Error: " + error);
        if (loadCallback != null) {
            // The numeric error code is passed as a string.
            loadCallback.onAdError(position, String.valueOf(error.getErrorCode()), error.getErrorMessage());
        }
    }

}
