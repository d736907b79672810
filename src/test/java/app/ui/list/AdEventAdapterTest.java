/*
 * Checks that AdEventAdapter's callbacks update the model row and either redraw a row on screen
 * directly or report an off-screen row as changed. It also provides the list and change-recording
 * helpers used by AdEntryAdapterTest.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adtest.model.LoadState;
import adtest.model.TrackedAdResult;
import app.adapter.TestSuiteHelper;
import app.detail.adapter.DetailItemView;
import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationsdk.mobileads.ElviRioAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdEventAdapterTest {

    @Test
    public void callbackUpdatesARowOnScreenAndMarksARowOffScreenChanged() {
        // TrackedAdResult.markFailed writes into this shared config when one is set. Clearing it
        // keeps the test's own failure out of any other test's state.
        TestSuiteHelper.testSuiteConfig = null; // no failure tracking here
        List<TrackedAdResult> rows = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            rows.add(new TrackedAdResult());
        }
        RecyclerView list = list();
        AdEventAdapter adapter = new AdEventAdapter(list, rows);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        int offScreen = rows.size() - 1;
        assertNull(list.findViewHolderForAdapterPosition(offScreen));
        List<Integer> changed = changes(adapter);

        // Row 0 is on screen, so the success shows at once, and the button switches to "Show ad".
        adapter.onAdEvent(0, new ElviRioAdapter(), null);
        DetailItemView onScreen = (DetailItemView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Load success", onScreen.statusText.getText().toString());
        assertEquals("Show ad", onScreen.loadAdButton.getText().toString());
        assertEquals(LoadState.SUCCESS, rows.get(0).loadState);

        // The last row has no view holder. Its state still becomes FAILED, and its position is
        // reported as changed.
        adapter.onAdError(offScreen, "504", "Ad unit key is empty");
        assertEquals(LoadState.FAILED, rows.get(offScreen).loadState);
        assertTrue(changed.contains(offScreen));
    }

    /** A list of a few rows' height, in an activity on screen. */
    static RecyclerView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before setContentView so that the rows inflate with the suite's style
        // attributes.
        activity.setTheme(R.style.adts_TestSuiteTheme_NoActionBar);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A fixed height of 400 pixels limits how many rows are laid out, which leaves the last of
        // eight rows off screen.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        return list;
    }

    /** Positions the adapter reports changed from now on. */
    static List<Integer> changes(RecyclerView.Adapter<?> adapter) {
        List<Integer> changed = new ArrayList<>();
        // Only the three-argument onItemRangeChanged is overridden. RecyclerView sends changes to
        // observers through this form, with or without a payload, so every change is caught.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                // Each position in the range is added, so a single-row change at position p adds
                // just p.
                for (int i = start; i < start + count; i++) {
                    changed.add(i);
                }
            }
        });
        return changed;
    }
}
