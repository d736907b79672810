/*
 * Tests how TrackedAdResult records failed instances in
 * TestSuiteHelper.testSuiteConfig.adapterErrors. Entries are keyed first by mediationId, then by
 * instanceId. A failure is recorded, a later success removes it, and once an instance has loaded,
 * later failures are no longer recorded.
 */
package adtest.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.adapter.AdapterVersionLoader;
import app.adapter.TestSuiteHelper;
import com.elvirio.mediationsdk.mobileads.ElviRioAdapter;

@RunWith(RobolectricTestRunner.class)
public class TrackedAdResultTest {
    /**
     * This is the same object installed as TestSuiteHelper.testSuiteConfig, so the test can
     * inspect what the results wrote into it.
     */
    private AdapterVersionLoader config;

    @Before
    public void setUp() {
        // A fresh config per test means adapterErrors starts unset. A null report keeps the marks
        // from also being written into a report.
        config = new AdapterVersionLoader(new ArrayList<>());
        TestSuiteHelper.testSuiteConfig = config;
        TestSuiteHelper.report = null;
    }

    @Test
    public void failureIsTrackedUntilTheInstanceLoadsAndNotAfter() {
        // mediationId 0 and instanceId 102, so the failure should appear at
        // adapterErrors.get(0).get(102) as the same object.
        TrackedAdResult result = instance(0, 102);
        result.markFailed("504", "Ad unit key is empty");
        assertSame(result, config.adapterErrors.get(0).get(102));

        // A success removes the instance's entry. The map for network 0 stays in place.
        result.markSuccess(new ElviRioAdapter(), null);
        assertFalse(config.adapterErrors.get(0).containsKey(102));

        // Once reported loaded, a later failure is not tracked again.
        result.markFailed("504", "Ad unit key is empty");
        // The failure is not re-added, even though the result's own loadState does become FAILED.
        assertFalse(config.adapterErrors.get(0).containsKey(102));
        assertSame(LoadState.FAILED, result.loadState);
    }

    @Test
    public void errorAndExpiryAreNotTrackedAsFailures() {
        TrackedAdResult result = instance(0, 101);
        result.markError("507", "show failed");
        result.markExpired();
        // adapterErrors is still null, so neither markError nor markExpired created the map.
        // markExpired leaves the state at WAITING.
        assertNull(config.adapterErrors);
        assertSame(LoadState.WAITING, result.loadState);
    }

    private static TrackedAdResult instance(int network, int key) {
        TrackedAdResult result = new TrackedAdResult();
        result.mediationId = network;
        result.instanceId = key;
        return result;
    }
}
