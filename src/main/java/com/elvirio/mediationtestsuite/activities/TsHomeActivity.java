/*
 * Home screen of the test suite, opened through start with the app key in the "app_id" extra.
 * While AdvertisingIdProvider.loaded is false, onCreate reads this app's package info into that
 * provider's static fields. It then initialises the provider, stores the app key in AdConfig,
 * hosts HomeFragment and shows a disclaimer dialog. onResultChanged recolours the toolbar, search
 * bar, theme and status bar green or red. The menu either swaps the toolbar for the search view or
 * opens a device popup whose exit action finishes this screen. finish tears down the shared
 * helper, AdManager and AdConfig state, so AdConfig must still exist when it runs.
 */
package com.elvirio.mediationtestsuite.activities;

import app.adapter.AdConfig;
import app.adapter.AdManager;
import app.adapter.AdvertisingIdProvider;
import app.adapter.TestSuiteHelper;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.HomeSearchListener;
import app.statusbar.StatusBarUtil;
import app.detail.view.DevicePopup;
import app.detail.view.DisclaimerDialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elvirio.mediationtestsuite.R;
import com.elvirio.mediationtestsuite.views.SearchView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentMap;

public class TsHomeActivity extends TestSuiteBaseActivity {

    public Toolbar toolbar;
    public SearchView searchView;
    public HomeFragment homeFragment;
    public AppBarLayout appBar;

    public static void start(Context context, String appKey) {
        Intent intent = new Intent(context, TsHomeActivity.class);
        intent.putExtra("app_id", appKey);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adts_activity_home);

        toolbar = findViewById(R.id.adts_main_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.adts_test_suite_name));

        String appKey = getIntent().getStringExtra("app_id");
        if (!AdvertisingIdProvider.loaded) {
            try {
                AdvertisingIdProvider.appContext = getApplicationContext();
                // The combined flags request activities, receivers, providers, meta-data and
                // requested permissions in one lookup, which fills the provider fields below.
                PackageInfo packageInfo = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
                AdvertisingIdProvider.permissions = Arrays.asList(packageInfo.requestedPermissions);
                AdvertisingIdProvider.activities = Arrays.asList(packageInfo.activities);
                // PackageInfo leaves receivers and providers null when the app declares none,
                // hence the fallback to an empty list.
                if (packageInfo.receivers != null) {
                    AdvertisingIdProvider.receivers = Arrays.asList(packageInfo.receivers);
                } else {
                    AdvertisingIdProvider.receivers = new ArrayList<>();
                }
                if (packageInfo.providers != null) {
                    AdvertisingIdProvider.providers = Arrays.asList(packageInfo.providers);
                } else {
                    AdvertisingIdProvider.providers = new ArrayList<>();
                }
                AdvertisingIdProvider.metaData = packageInfo.applicationInfo.metaData;
            } catch (Exception e) {
                // A failure is only logged, and any provider fields not yet assigned keep their
                // earlier values.
                Log.e("ElviRioTS", "Failed to load application info from PackageManager.");
            }
            // Set even after a failure, so the package scan is not retried on later launches while
            // the flag stays true.
            AdvertisingIdProvider.loaded = true;
        }
        AdvertisingIdProvider.init(this);
        // Stores the appKey passed to launch, which is null if the extra was absent.
        AdConfig.getInstance().appKey = appKey;

        uploadButton = findViewById(R.id.adts_upload_fab);
        uploadButton.setOnClickListener(this);

        appBar = findViewById(R.id.adts_appbar);
        appBar.setVisibility(View.GONE);

        searchView = findViewById(R.id.adts_search_view);
        searchView.setOnActionListener(new HomeSearchListener(this));

        homeFragment = HomeFragment.newInstance();
        // commitAllowingStateLoss lets the fragment swap go through even if instance state was
        // already saved, at the cost of not restoring it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.adts_layout_content, homeFragment)
                .commitAllowingStateLoss();

        // Shown on every onCreate, so it appears again whenever the activity is recreated.
        new DisclaimerDialog(this, R.style.adts_DialogTheme).show();
    }

    @Override
    public void onResultChanged(boolean isSuccess) {
        int bgColor = isSuccess
                ? ContextCompat.getColor(this, R.color.adts_0CA050)
                : ContextCompat.getColor(this, R.color.adts_DF2E30);
        // isSuccess starts false, so a first failure result leaves the status bar unchanged, while
        // a first success result recolours it; after that, only a change of result recolours it.
        if (super.isSuccess != isSuccess) {
            super.isSuccess = isSuccess;
            StatusBarUtil.setStatusBarColor(this, bgColor);
        }
        // The toolbar, theme and search bar are set on every call, whether or not the result
        // changed.
        toolbar.setBackgroundColor(bgColor);
        getTheme().applyStyle(isSuccess ? R.style.adts_ThemeSuccess : R.style.adts_ThemeFailed, true);
        searchView.setBackgroundColor(bgColor);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adts_menu_search_icon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.adts_search) {
            toolbar.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            // The query field takes focus first because showSoftInput opens the keyboard for the
            // view being typed into.
            searchView.queryInput.requestFocus();
            try {
                ((InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchView.queryInput, 0);
            } catch (Exception ignored) {
                // the keyboard is optional here
            }
        } else if (item.getItemId() == R.id.adts_menu_more) {
            DevicePopup popup = new DevicePopup(this, toolbar);
            // Exit from the popup goes through this class's finish, so the shared state is cleared
            // as well.
            popup.exitListener = this::finish;
            popup.show();
        }
        // Returning true for every item, known or not, marks the selection as handled.
        return true;
    }

    @Override
    public void finish() {
        // Clears the static mediation, instance and placement data and the AdManager maps,
        // then drops the AdConfig instance, so the next launch starts from nothing. Without an
        // AdConfig instance, finish throws a NullPointerException instead of closing.
        if (AdConfig.getInstance() != null) {
            TestSuiteHelper.testSuiteConfig = null;
            TestSuiteHelper.report = null;
            TestSuiteHelper.reportId = null;
            // Each AdManager collection is cleared in place, and only when it is non-null.
            SparseArray<?> listeners = AdManager.listeners;
            if (listeners != null) {
                listeners.clear();
            }
            ConcurrentMap<?, ?> loadedAds = AdManager.loadedAds;
            if (loadedAds != null) {
                loadedAds.clear();
            }
            ConcurrentMap<?, ?> loadStates = AdManager.loadStates;
            if (loadStates != null) {
                loadStates.clear();
            }
            // Cleared last, after the helper and AdManager state.
            AdConfig.instance = null;
            super.finish();
            return;
        }
        throw null;
    }
}
