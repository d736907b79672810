/*
 * Opens the detail screen for both demo networks. The passing network gets Status, Test ID and
 * Instance tabs with a green primary colour, and the failing one gets Status only, in red. tabs
 * and primary read these back from the TabLayout and from the activity's theme.
 */
package com.elvirio.mediationtestsuite.activities;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SuiteEnv;

@RunWith(RobolectricTestRunner.class)
public class TsDetailActivityTest {
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    private static List<String> tabs(TsDetailActivity detail) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < detail.tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(detail.tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    private static int primary(TsDetailActivity detail) {
        TypedValue value = new TypedValue();
        // Resolving colorPrimary through the activity's theme shows which colour the activity
        // applied for this network.
        detail.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void passingNetworkHasAllTabsAndFailingOnlyStatus() throws Exception {
        TsHomeActivity home = SuiteEnv.launchLoaded();

        TsDetailActivity passing = SuiteEnv.openDetail(home, 0);
        assertEquals(Arrays.asList("Status", "Test ID", "Instance"), tabs(passing));
        assertEquals(0xFF0CA050, primary(passing));

        // Both detail activities come from the same home instance; each openDetail builds a new
        // activity from the intent the row tap started.
        TsDetailActivity failing = SuiteEnv.openDetail(home, 1);
        assertEquals(Arrays.asList("Status"), tabs(failing));
        assertEquals(0xFFDF2E30, primary(failing));
    }
}
