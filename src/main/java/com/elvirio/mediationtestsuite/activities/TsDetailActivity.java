/*
 * Detail screen for one mediation network, opened by start with the network's numeric id in the
 * "mediation_id" extra. onCreate looks the network up through TestSuiteHelper and closes at once
 * if none is found. Otherwise it themes the screen green or red depending on whether the network
 * reports an error. It builds a tab pager with a status page, plus test-id and instance pages only
 * for a network without errors; the test-id page also needs a non-empty adUnits list.
 * showFilterView and hideFilterView slide a caller-supplied view in and out of the bottom filter
 * container, and destroying the screen clears the AdManager callbacks.
 */
package com.elvirio.mediationtestsuite.activities;

import app.ui.list.TabPagerAdapter;
import app.adapter.AdManager;
import app.adapter.TestSuiteHelper;
import app.ui.fragment.MediationInstanceFragment;
import app.ui.fragment.DetailStatusFragment;
import app.ui.fragment.DetailTestFragment;
import adtest.model.NetworkItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.mediationtestsuite.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TsDetailActivity extends TestSuiteBaseActivity {

    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public int mediationId;
    public FrameLayout filterContainer;

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, TsDetailActivity.class);
        intent.putExtra("mediation_id", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when no extra was passed; the null check below ends the screen whenever
        // no network matches the id.
        mediationId = getIntent().getIntExtra("mediation_id", -1);
        NetworkItem mediation = TestSuiteHelper.getNetworkById(mediationId);
        if (mediation == null) {
            finish();
            return;
        }
        boolean success = !mediation.hasError();

        // The theme style is applied before setContentView so the views inflated next pick up the
        // success or failure styling.
        if (success) {
            getTheme().applyStyle(R.style.adts_TestSuiteTheme_NoActionBar_Success, true);
        } else {
            getTheme().applyStyle(R.style.adts_TestSuiteTheme_NoActionBar_Failed, true);
        }

        setContentView(R.layout.adts_activity_detail);

        Toolbar toolbar = findViewById(R.id.adts_main_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.adts_icon_arrow_left);
        setTitle(mediation.displayName);
        // The back arrow simply finishes this screen.
        toolbar.setNavigationOnClickListener((v) -> finish());

        tabLayout = findViewById(R.id.adts_tab);
        tabLayout.setBackgroundColor(
                success
                        ? ContextCompat.getColor(this, R.color.adts_0CA050)
                        : ContextCompat.getColor(this, R.color.adts_DF2E30));

        FrameLayout frameLayout = findViewById(R.id.adts_filter_view);
        filterContainer = frameLayout;
        ViewPager viewPager = findViewById(R.id.adts_pager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        fragments.add(DetailStatusFragment.newInstance(mediationId));
        titles.add(getString(R.string.adts_tab_status));

        List<?> testIds = mediation.adUnits;
        // For an error-free network with two ad units this gives three tabs (status, test id,
        // instance), an error-free one with no ad units gives two, and one with an error gives
        // only the status tab.
        if (!mediation.hasError() && testIds != null && testIds.size() > 0) {
            fragments.add(DetailTestFragment.newInstance(mediationId));
            titles.add(getString(R.string.adts_tab_test_id));
        }

        if (!mediation.hasError()) {
            fragments.add(MediationInstanceFragment.newInstance(mediationId));
            titles.add(getString(R.string.adts_tab_instance));
        }

        // With a single tab, which happens only in the error case, the selected-tab indicator
        // takes the adts_000 colour.
        if (fragments.size() == 1) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.adts_000));
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        pagerAdapter.titles = titles;
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, at most three, so every page stays alive and the pager
        // does not destroy fragment views when moving between tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        uploadButton = findViewById(R.id.adts_upload_fab);
        uploadButton.setOnClickListener(this);
    }

    public void showFilterView(View filterView) {
        // Drops any animation still running on the container, such as an unfinished hide, before
        // the new view slides in.
        filterContainer.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.adts_bottom_in);
        // The view is added on each call and removed only by hideFilterView, so callers should
        // pair a show and a hide with the same view.
        filterContainer.addView(filterView);
        filterContainer.setVisibility(View.VISIBLE);
        filterContainer.startAnimation(animation);
    }

    public void hideFilterView(final View filterView) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.adts_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal and GONE wait for the slide-out to end so the view stays visible while
                // it animates away.
                filterContainer.removeView(filterView);
                filterContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterContainer.startAnimation(animation);
    }


    @Override
    public void onDestroy() {
        // Clears the AdManager callbacks when this screen is destroyed.
        AdManager.clearCallbacks();
        super.onDestroy();
    }
}
