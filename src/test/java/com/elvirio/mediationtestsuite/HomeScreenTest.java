package com.elvirio.mediationtestsuite;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvirio.mediationtestsuite.activities.TsHomeActivity;

import testsupport.SuiteEnv;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final SuiteEnv env = new SuiteEnv();

    @Before
    public void setUp() throws Exception {
        env.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void homeListLoadsHeaderAndRows() throws Exception {
        TsHomeActivity activity = SuiteEnv.launch(SuiteEnv.APP_KEY).get();
        SuiteEnv.waitFor(() -> activity.homeFragment.contentView.getVisibility() == View.VISIBLE);
        assertEquals(3, activity.homeFragment.adapter.getItemCount());
    }
}
