package app.adapter;

import android.app.Activity;

import adtest.model.AdResult;
import app.ui.fragment.AdEventListener;

import com.elvirio.mediationsdk.InitCallback;
import com.elvirio.mediationsdk.utils.error.ElviRioError;

/**
 * Continues a pending ad load once SDK initialization finishes.
 */
public final class SdkInitCallback implements InitCallback {

    public final Activity activity;
    public final AdResult placement;
    public final AdEventListener loadCallback;
    public final int instanceId;


    public SdkInitCallback(Activity activity, AdResult placement, AdEventListener loadCallback, int instanceId) {
        this.activity = activity;
        this.placement = placement;
        this.loadCallback = loadCallback;
        this.instanceId = instanceId;
    }

    @Override
    public void onSuccess() {
        // On success, the load is retried with the stored placement, listener and instance id.
        AdManager.loadAd(activity, 0, placement, loadCallback, instanceId);
    }

    @Override
    public void onError(ElviRioError error) {
        Logger.error("PlacementId: " + placement.placementId + ", Ad Load Failed: ElviRioSdk Init Error: " + error);
        // The listener is optional. The error code is passed to it as a string.
        if (loadCallback != null) {
            loadCallback.onAdError(instanceId, String.valueOf(error.getErrorCode()), error.getErrorMessage());
        }
    }

}
