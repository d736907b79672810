/*
 * Every suite test runs through this rule and its static helpers. before and after bracket each
 * test with a fresh TestSuiteServer and reset static fields. launch, launchLoaded and openDetail
 * follow the real navigation by capturing the Intent each screen starts and building the next
 * activity from it. waitFor and rowAt pump the main looper until asynchronous work becomes
 * visible.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.adapter.AdConfig;
import app.adapter.AdManager;
import app.adapter.AdvertisingIdProvider;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.AdnItemViewHolder;
import app.detail.adapter.DetailItem;
import adtest.model.NetworkItem;
import com.elvirio.mediationtestsuite.ElviRioTestSuite;
import com.elvirio.mediationtestsuite.activities.TsDetailActivity;
import com.elvirio.mediationtestsuite.activities.TsHomeActivity;
import stubs.server.TestSuiteServer;

/**
 * A test rule: starts the server stand-in and clears the suite's shared state before each test,
 * stops the server after it. Its helpers open the home screen the way a host app does.
 */
public final class SuiteEnv extends ExternalResource {
    /**
     * The key the server's default data knows; an empty or unknown key leads to the home error
     * view.
     */
    public static final String APP_KEY = "ts-demo-key";

    /**
     * Public and mutable so a test can swap the server; after stops whichever server is assigned
     * at that point.
     */
    public TestSuiteServer server;

    @Override
    public void before() throws Exception {
        server = new TestSuiteServer().start();
        // The suite reads its server address from this static field, so it is pointed at this
        // test's server.
        TestSuiteHelper.serverUrl = server.getBaseUrl();
        // These statics survive across tests in one JVM, so each is cleared here before the next
        // launch.
        TestSuiteHelper.testSuiteConfig = null;
        TestSuiteHelper.report = null;
        AdConfig.instance = null;
        AdvertisingIdProvider.loaded = false;
        AdManager.clearCallbacks();
        AdManager.loadedAds.clear();
        AdManager.loadStates.clear();
    }

    @Override
    public void after() {
        server.stop();
    }

    /** The host calls launch; the activity it asked for is started. */
    public static ActivityController<TsHomeActivity> launch(String appKey) {
        // A plain Activity acts as the host app; launch is called with it, and its next started
        // intent is checked.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ElviRioTestSuite.launch(host, appKey);
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null || !TsHomeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("launch did not start TsHomeActivity: " + intent);
        }
        // setup takes the activity through create, start and resume with the captured intent, so
        // it receives whatever the launch put in it.
        return Robolectric.buildActivity(TsHomeActivity.class, intent).setup();
    }

    /** Launches with the demo key and waits until the home list shows. */
    public static TsHomeActivity launchLoaded() throws InterruptedException {
        TsHomeActivity home = launch(APP_KEY).get();
        waitFor(() -> home.homeFragment.contentView.getVisibility() == View.VISIBLE);
        return home;
    }

    /** Taps the home row of this network, as a user does, and opens the detail screen it asks for. */
    public static TsDetailActivity openDetail(TsHomeActivity home, int networkId) {
        RecyclerView list = home.homeFragment.recyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            DetailItem item = home.homeFragment.adapter.visibleItems.get(i);
            if (item instanceof NetworkItem && ((NetworkItem) item).mediationId == networkId) {
                // The holder must already be laid out; otherwise this is null and the click
                // throws.
                AdnItemViewHolder row = (AdnItemViewHolder) list.findViewHolderForAdapterPosition(i);
                row.itemLayout.performClick();
                Intent intent = shadowOf(home).getNextStartedActivity();
                return Robolectric.buildActivity(TsDetailActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no row for network " + networkId);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // idle runs all due main-looper tasks, and the short real sleep lets background work
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Scrolls the list to the row, as a user does, and gives the row's view once laid out. */
    public static View rowAt(RecyclerView list, int position) throws InterruptedException {
        // Scrolling alone does not create the holder until layout runs on the looper, hence the
        // wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
