/*
 * Launches the home activity with a stub advertising id service. It opens the overflow menu's
 * device id item and checks that the confirm dialog shows the id the service returned.
 */
package app.detail.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.AdvertisingIdProvider;
import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;
import stubs.adid.AdvertisingIdService;
import testsupport.SuiteEnv;

@RunWith(RobolectricTestRunner.class)
public class DevicePopupTest {
    /**
     * The rule provides the environment that SuiteEnv.launch runs in.
     */
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @Before
    public void setUp() throws Exception {
        // The id is fetched once per process; let this launch fetch it again.
        AdvertisingIdProvider.fetched = false;
        AdvertisingIdProvider.advertisingId = "";
        // Registers the stub service, which the provider queries for the id held in
        // AdvertisingIdService.ID.
        AdvertisingIdService.register();
    }

    @Test
    public void deviceIdItemShowsTheServiceId() throws Exception {
        TsHomeActivity activity = SuiteEnv.launch(SuiteEnv.APP_KEY).get();
        // The menu is opened only after the provider reports a non-null id, so the dialog cannot
        // show a value from before the fetch.
        SuiteEnv.waitFor(() -> AdvertisingIdProvider.getAdvertisingId() != null);

        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(R.id.adts_menu_more));
        // The menu item opens a PopupWindow. The latest one recorded on the application is that
        // menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.adts_device_id).performClick();
        // Waits until the latest dialog is a ConfirmDialog before reading its content.
        SuiteEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.adts_dialog_content);
        assertEquals(AdvertisingIdService.ID, content.getText().toString());
    }
}
