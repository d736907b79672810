/*
 * Checks how AdResult changes its load state, ad references and detail record when an error or a
 * failure follows a successful load.
 */
package adtest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvirio.mediationsdk.mobileads.ElviRioBanner;

@RunWith(RobolectricTestRunner.class)
public class AdResultTest {

    @Test
    public void markErrorDropsTheAdButKeepsLoadState() {
        AdResult result = loaded();
        // markError drops the event and ad object, but loadState stays SUCCESS. It sets
        // detail.resultType to 1 and success to 0, and stores the code "507" as the reason.
        result.markError("507", "show failed");
        assertEquals(LoadState.SUCCESS, result.loadState);
        assertFalse(result.loaded);
        assertNull(result.event);
        assertNull(result.adObject);
        assertEquals(1, result.detail.resultType);
        assertEquals(0, result.detail.success);
        assertEquals("507", result.detail.reason);
    }

    @Test
    public void markFailedReplacesAnEarlierLoad() {
        AdResult result = loaded();
        // markFailed replaces the earlier success. loadState becomes FAILED, resultType becomes 0,
        // and the message goes into detail.description.
        result.markFailed("504", "Ad unit key is empty");
        assertEquals(LoadState.FAILED, result.loadState);
        assertFalse(result.loaded);
        assertNull(result.event);
        assertNull(result.adObject);
        assertEquals(0, result.detail.resultType);
        assertEquals(0, result.detail.success);
        assertEquals("Ad unit key is empty", result.detail.description);
    }

    /**
     * Builds a BasicAdResult that has been marked successful and asserts that precondition first,
     * so the later assertions only measure the mark that follows.
     */
    private static AdResult loaded() {
        AdResult result = new BasicAdResult();
        result.markSuccess(new ElviRioBanner(), new View(RuntimeEnvironment.getApplication()));
        assertEquals(LoadState.SUCCESS, result.loadState);
        assertEquals(1, result.detail.success);
        return result;
    }
}
