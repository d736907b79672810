/*
 * Tests that HeaderItem.totalInstanceCount sums the failed instances recorded per network in
 * TestSuiteHelper.testSuiteConfig.adapterErrors.
 */
package app.detail.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adtest.model.TrackedAdResult;
import app.adapter.AdapterVersionLoader;
import app.adapter.TestSuiteHelper;

@RunWith(RobolectricTestRunner.class)
public class HeaderItemTest {

    @After
    public void tearDown() {
        // testSuiteConfig is static, so it is cleared for the tests that follow.
        TestSuiteHelper.testSuiteConfig = null;
    }

    /**
     * Builds a map of count fresh results keyed 0 to count - 1. Only its size matters to the
     * count.
     */
    private static Map<Integer, TrackedAdResult> results(int count) {
        Map<Integer, TrackedAdResult> map = new HashMap<>();
        for (int i = 0; i < count; i++) {
            map.put(i, new TrackedAdResult());
        }
        return map;
    }

    @Test
    public void countsEveryNetworksFailedInstances() {
        HeaderItem header = new HeaderItem();
        // With no config the count is 0.
        TestSuiteHelper.testSuiteConfig = null;
        assertEquals(0, header.totalInstanceCount());

        AdapterVersionLoader config = new AdapterVersionLoader(new ArrayList<>());
        config.adapterErrors = new HashMap<>();
        config.adapterErrors.put(0, results(2));
        // A network whose map is null adds nothing. Networks 0 and 2 give 2 + 0 + 3 = 5.
        config.adapterErrors.put(1, null);
        config.adapterErrors.put(2, results(3));
        TestSuiteHelper.testSuiteConfig = config;
        assertEquals(5, header.totalInstanceCount());
    }
}
