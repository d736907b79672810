/*
 * Checks that AdEntryAdapter's callbacks update the model row and either redraw a row on screen
 * directly or report an off-screen row as changed. This is the same behaviour as AdEventAdapter,
 * but for BasicAdResult rows.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adtest.model.BasicAdResult;
import adtest.model.LoadState;
import app.detail.adapter.TestIdItemView;
import com.elvirio.mediationsdk.mobileads.ElviRioAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdEntryAdapterTest {

    @Test
    public void callbackUpdatesARowOnScreenAndMarksARowOffScreenChanged() {
        // Eight rows are more than the 400-pixel list can show, so the last row has no view
        // holder.
        List<BasicAdResult> rows = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            rows.add(new BasicAdResult());
        }
        RecyclerView list = AdEventAdapterTest.list();
        AdEntryAdapter adapter = new AdEntryAdapter(list, rows);
        list.setAdapter(adapter);
        // Running the main looper lets the layout pass bind the visible rows.
        shadowOf(Looper.getMainLooper()).idle();
        int offScreen = rows.size() - 1;
        assertNull(list.findViewHolderForAdapterPosition(offScreen));
        // The observer is registered after the first layout, so it only sees changes made by the
        // callbacks below.
        List<Integer> changed = AdEventAdapterTest.changes(adapter);

        // Row 0 is on screen, so the error shows in its view at once, and the button offers "Load
        // ad" again.
        adapter.onAdError(0, "504", "Ad unit key is empty");
        TestIdItemView onScreen = (TestIdItemView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Load failed", onScreen.statusText.getText().toString());
        assertEquals("Load ad", onScreen.loadAdButton.getText().toString());
        assertEquals(LoadState.FAILED, rows.get(0).loadState);

        // The last row has no view, so its model is updated and its position is reported as
        // changed.
        adapter.onAdEvent(offScreen, new ElviRioAdapter(), null);
        assertEquals(LoadState.SUCCESS, rows.get(offScreen).loadState);
        assertTrue(rows.get(offScreen).loaded);
        assertTrue(changed.contains(offScreen));
    }
}
