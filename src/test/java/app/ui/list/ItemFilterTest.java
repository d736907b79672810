/*
 * Checks that ItemFilter narrows an ItemListAdapter's visibleItems to names matching the query in
 * any letter case, while keeping rows that are not NetworkItems. It also checks that an empty
 * query restores the full list.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adtest.model.NetworkItem;
import app.detail.adapter.DetailItem;
import app.detail.adapter.HeaderItem;

@RunWith(RobolectricTestRunner.class)
public class ItemFilterTest {

    /**
     * Builds a NetworkItem whose only set field is displayName.
     */
    private static NetworkItem network(String name) {
        NetworkItem item = new NetworkItem();
        item.displayName = name;
        return item;
    }

    @Test
    public void keepsUnsearchableRowsAndMatchesIgnoringCase() {
        HeaderItem header = new HeaderItem();
        NetworkItem elviRio = network("ElviRio");
        NetworkItem appLovin = network("AppLovin");
        List<DetailItem> rows = new ArrayList<>(Arrays.asList(header, elviRio, appLovin));
        ItemListAdapter adapter = new ItemListAdapter(rows, null);
        ItemFilter filter = new ItemFilter(adapter);

        // Both filter halves are called in order on the test thread, so no background filtering or
        // looper idling is needed. The query "aPPl" matches "AppLovin" but not "ElviRio", and the
        // header row stays.
        filter.publishResults("aPPl", filter.performFiltering("aPPl"));
        assertEquals(Arrays.asList(header, appLovin), adapter.visibleItems);

        filter.publishResults("", filter.performFiltering(""));
        assertEquals(rows, adapter.visibleItems);
    }
}
