/*
 * Exercises the home screen's loading path against the TestSuiteServer that SuiteEnv starts. A
 * good key yields a header plus one row per network, and an empty or unknown key leaves the error
 * view up with the content hidden. The retry button reloads once AdConfig holds a valid key. The
 * last test serves an edited copy of the default data, with the app's "ms" entry removed, and
 * checks how each network is flagged.
 */
package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import adtest.model.NetworkItem;
import app.adapter.AdConfig;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.AdnItemViewHolder;
import app.detail.adapter.AppViewHolder;
import app.ui.fragment.HomeFragment;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

import stubs.server.TestSuiteServer;
import testsupport.SuiteEnv;

/** The home list loads with its header and rows; a failed load shows the error view. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @Test
    public void homeListLoadsHeaderAndRows() throws Exception {
        TsHomeActivity activity = SuiteEnv.launchLoaded();
        HomeFragment home = activity.homeFragment;
        // The header plus the two demo networks make three items. View holders exist only after
        // the RecyclerView lays them out, hence the wait on position 2 before any row is
        // inspected.
        assertEquals(3, home.adapter.getItemCount());
        SuiteEnv.waitFor(() -> home.recyclerView.findViewHolderForAdapterPosition(2) != null);
        RecyclerView list = home.recyclerView;

        AppViewHolder header = (AppViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Demo Host", header.appName.getText().toString());
        assertEquals("com.example.host", header.appPackage.getText().toString());
        // getCreatedFromResId on the drawable's shadow tells which resource the icon came from,
        // since the drawable itself carries no id.
        assertEquals(R.drawable.adts_icon_android,
                shadowOf(header.platIcon.getDrawable()).getCreatedFromResId());
        assertEquals("1", header.adnNum.getText().toString());
        assertEquals(activity.getString(R.string.adts_adn_status_failed), header.adnStatus.getText().toString());

        // The failing network (SDK, adapter and manifest missing) comes before the passing one.
        assertEquals("AppLovin", rowTitle(list, 1));
        assertEquals("ElviRio", rowTitle(list, 2));
        assertEquals(3, ((AdnItemViewHolder) list.findViewHolderForAdapterPosition(2)).captionsContainer.getChildCount());
    }

    @Test
    public void emptyKeyShowsErrorView() throws Exception {
        // An empty key never reaches the loaded state, so this waits for the error view;
        // launchLoaded would time out here.
        TsHomeActivity activity = SuiteEnv.launch("").get();
        SuiteEnv.waitFor(() -> activity.homeFragment.errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.homeFragment.contentView.getVisibility());
    }

    @Test
    public void unknownKeyShowsErrorViewAndRetryLoadsAfterFix() throws Exception {
        TsHomeActivity activity = SuiteEnv.launch("no-such-key").get();
        HomeFragment home = activity.homeFragment;
        SuiteEnv.waitFor(() -> home.errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.contentView.getVisibility());

        // The valid key is set on the AdConfig singleton before retry is tapped, so the second
        // request uses it without relaunching the activity.
        AdConfig.getInstance().appKey = SuiteEnv.APP_KEY;
        home.errorView.findViewById(R.id.adts_home_retry).performClick();
        SuiteEnv.waitFor(() -> home.contentView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.errorView.getVisibility());
        assertEquals(3, home.adapter.getItemCount());
    }

    @Test
    public void dashboardWithoutMessagesLoadsAndFlagsEachNetwork() throws Exception {
        // The default data is copied to a temp file and edited there, so the shared default file
        // stays unchanged for other tests.
        Path data = Files.createTempFile("apps", ".json");
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(Paths.get(TestSuiteServer.DEFAULT_DATA_PATH)), StandardCharsets.UTF_8));
        apps.getJSONObject("apps").getJSONObject(SuiteEnv.APP_KEY).remove("ms");
        Files.write(data, apps.toString().getBytes(StandardCharsets.UTF_8));
        // The rule's server is replaced, and assigning env.server makes SuiteEnv.after stop the
        // new one. serverUrl must also point at it.
        env.server.stop();
        env.server = new TestSuiteServer(data.toString()).start();
        TestSuiteHelper.serverUrl = env.server.getBaseUrl();

        SuiteEnv.launchLoaded();
        for (NetworkItem row : TestSuiteHelper.testSuiteConfig.adapterList) {
            // Only the last manifest issue of each network is compared, and every network, passing
            // or failing, must end with code 1004.
            assertEquals(1004, row.manifestIssues.get(row.manifestIssues.size() - 1).code);
        }
        Files.delete(data);
    }

    /**
     * Casts the holder at that position to AdnItemViewHolder, so it fails on the header row or on
     * a row not yet laid out.
     */
    private static String rowTitle(RecyclerView list, int position) {
        return ((AdnItemViewHolder) list.findViewHolderForAdapterPosition(position)).titleView.getText().toString();
    }
}
