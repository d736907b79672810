/*
 * Tests NetworkItem's SDK, adapter and manifest checks, and its sort order. The checks compare
 * each item's required names against the static lists on AdvertisingIdProvider. setUp fills those
 * lists with one present activity, receiver, provider, permission and metadata key. tearDown nulls
 * them again because they are shared by every test in the process.
 */
package adtest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adapter.AdvertisingIdProvider;
import app.detail.adapter.CaptionStatus;

@RunWith(RobolectricTestRunner.class)
public class NetworkItemTest {

    @Before
    public void setUp() {
        // Each static list holds exactly one entry. A required name passes only if it matches that
        // entry.
        ActivityInfo activity = new ActivityInfo();
        activity.name = "host.Present";
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = "host.Receiver";
        ProviderInfo provider = new ProviderInfo();
        provider.name = "host.Provider";
        Bundle metaData = new Bundle();
        // Only the key matters to the metadata check here, so any value will do.
        metaData.putString("present.key", "v");
        AdvertisingIdProvider.activities = Collections.singletonList(activity);
        AdvertisingIdProvider.receivers = Collections.singletonList(receiver);
        AdvertisingIdProvider.providers = Collections.singletonList(provider);
        AdvertisingIdProvider.permissions = Collections.singletonList("android.permission.INTERNET");
        AdvertisingIdProvider.metaData = metaData;
    }

    @After
    public void tearDown() {
        // Nulling the statics keeps these entries from leaking into other tests that read
        // AdvertisingIdProvider.
        AdvertisingIdProvider.activities = null;
        AdvertisingIdProvider.receivers = null;
        AdvertisingIdProvider.providers = null;
        AdvertisingIdProvider.permissions = null;
        AdvertisingIdProvider.metaData = null;
    }

    /**
     * Each required list pairs a name that setUp declared with the name given here. The first
     * entry always passes, so only the second can raise an issue.
     */
    private static NetworkItem item(String sdkClass, String adapterClass, String customAdapterClass,
            String activity, String permission, String receiver, String provider, String metaKey) {
        NetworkItem item = new NetworkItem();
        item.sdkClass = sdkClass;
        item.adapterClass = adapterClass;
        item.customAdapterClass = customAdapterClass;
        item.requiredActivities = Arrays.asList("host.Present", activity);
        item.requiredPermissions = Arrays.asList("android.permission.INTERNET", permission);
        item.requiredReceivers = Arrays.asList("host.Receiver", receiver);
        item.requiredProviders = Arrays.asList("host.Provider", provider);
        item.requiredMetadata = Arrays.asList("present.key", metaKey);
        return item;
    }

    /**
     * Reduces the issues to their codes so a whole list can be compared with one assertion.
     */
    private static List<Integer> codes(List<CheckIssue> issues) {
        List<Integer> codes = new ArrayList<>();
        for (CheckIssue issue : issues) {
            codes.add(issue.code);
        }
        return codes;
    }

    @Test
    public void missingPiecesRaiseTheirCodes() {
        // Every second entry is absent and customAdapterClass is empty. The expected result is one
        // 1000 sdk issue, one 1002 adapter issue and five manifest issues. The activity issue
        // comes first with code 1006. The other four, with the metadata key last, carry code 1007.
        NetworkItem item = item("no.such.Sdk", "no.such.Adapter", "", "host.Absent",
                "android.permission.CAMERA", "host.AbsentReceiver", "host.AbsentProvider", "absent.key");
        // checkManifest runs before checkAdapter, and the asserts read the issue lists that both
        // calls fill.
        item.checkManifest();
        assertFalse(item.checkAdapter());

        assertFalse(item.sdkFound);
        assertEquals(Arrays.asList(1000), codes(item.sdkIssues));
        assertEquals(Arrays.asList(1002), codes(item.adapterIssues));
        assertFalse(item.manifestPassed);
        assertEquals(Arrays.asList(1006, 1007, 1007, 1007, 1007), codes(item.manifestIssues));
        assertEquals("host.Absent undeclared in manifest file.", item.manifestIssues.get(0).message);
        assertEquals("absent.key not granted in manifest file.", item.manifestIssues.get(4).message);
    }

    @Test
    public void presentPiecesPassAndCustomAdapterWins() {
        // The SDK class exists and adapterClass does not, but customAdapterClass names a class
        // that loads. checkAdapter still returns true and records no adapter issue, so the custom
        // adapter takes precedence.
        NetworkItem item = item("com.elvirio.mediationsdk.ElviRioAds", "no.such.Adapter",
                "com.elvirio.mediationsdk.mobileads.ElviRioAdapter", "host.Present",
                "android.permission.INTERNET", "host.Receiver", "host.Provider", "present.key");
        item.checkManifest();
        assertTrue(item.checkAdapter());

        assertTrue(item.sdkFound);
        assertTrue(item.manifestPassed);
        assertTrue(item.sdkIssues.isEmpty());
        assertTrue(item.adapterIssues.isEmpty());
        assertTrue(item.manifestIssues.isEmpty());
    }

    @Test
    public void moreErrorsSortFirst() {
        // "none" has all three captions OK, "one" leaves configStatus unset, and "three" sets none
        // of them. After sorting, the order is three, one, none: the items with the most non-OK
        // captions come first.
        NetworkItem none = new NetworkItem();
        none.summary.sdkStatus = CaptionStatus.OK;
        none.summary.adapterStatus = CaptionStatus.OK;
        none.summary.configStatus = CaptionStatus.OK;
        NetworkItem one = new NetworkItem();
        one.summary.sdkStatus = CaptionStatus.OK;
        one.summary.adapterStatus = CaptionStatus.OK;
        NetworkItem three = new NetworkItem();
        List<NetworkItem> items = new ArrayList<>(Arrays.asList(none, three, one));
        Collections.sort(items);
        assertEquals(Arrays.asList(three, one, none), items);
    }
}
