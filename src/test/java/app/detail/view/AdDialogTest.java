/*
 * Checks that dismissing the banner dialog and the native dialog calls destroy on their ad event,
 * passing the activity the dialog was built with. A recording event stands in for a real ad.
 */
package app.detail.view;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elvirio.mediationsdk.mediation.CustomNativeEvent;

/** Jobs 9 and 10: closing the banner or native dialog destroys its ad with the activity. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

    /**
     * Records the activity passed to destroy. Loading does nothing, so only the dismiss path is
     * observed.
     */
    static class RecordingEvent extends CustomNativeEvent {
        Activity destroyedWith;

        @Override
        protected boolean supportsFormat(int format) {
            return true;
        }

        @Override
        protected void onLoad(Activity activity, String adUnit, int format) {
        }

        @Override
        public void destroy(Activity activity) {
            destroyedWith = activity;
        }
    }

    @Test
    public void dismissDestroysTheAdWithTheActivity() {
        // The activity is set up first so that the dialogs have a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BannerAdDialog banner = new BannerAdDialog(activity);
        RecordingEvent bannerEvent = new RecordingEvent();
        // The event is assigned before show, because dismiss destroys whatever event the dialog
        // holds at that point.
        banner.adEvent = bannerEvent;
        banner.show();
        banner.dismiss();
        assertSame(activity, bannerEvent.destroyedWith);

        NativeAdDialog nativeDialog = new NativeAdDialog(activity);
        RecordingEvent nativeEvent = new RecordingEvent();
        nativeDialog.nativeEvent = nativeEvent;
        nativeDialog.show();
        nativeDialog.dismiss();
        assertSame(activity, nativeEvent.destroyedWith);
    }
}
