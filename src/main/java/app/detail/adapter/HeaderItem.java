/*
 * Holds the data for the header row of the detail list: title, subtitle, ADN counts and platform,
 * tagged as ItemType.HEADER. totalInstanceCount reads the shared test suite config each time it is
 * called.
 */
package app.detail.adapter;

import app.adapter.AdapterVersionLoader;
import app.adapter.TestSuiteHelper;

import java.util.Map;

public class HeaderItem implements DetailItem {

    public String title;
    public String subtitle;
    public int failedAdnCount;
    public int totalAdnCount = 0;
    public int platform;

    @Override
    public ItemType getType() {
        return ItemType.HEADER;
    }

    /**
     * 统计adapterErrors中所有子Map的条目总数
     */
    public int totalInstanceCount() {
        // A missing config, a missing error map or a null inner map adds zero. Example: inner maps
        // with 3 and 2 entries give 5.
        int totalInstanceCount = 0;
        AdapterVersionLoader config = TestSuiteHelper.testSuiteConfig;
        if (config != null) {
            if (config.adapterErrors != null) {
                for (Map<?, ?> value : config.adapterErrors.values()) {
                    if (value != null) {
                        totalInstanceCount += value.size();
                    }
                }
            }
        }
        return totalInstanceCount;
    }
}
