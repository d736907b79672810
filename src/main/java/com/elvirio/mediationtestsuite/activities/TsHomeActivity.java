package com.elvirio.mediationtestsuite.activities;

import app.adapter.AdConfig;
import testsuite.internal.core.data.AdLoadManager;
import testsuite.internal.core.data.AppInfo;
import app.adapter.TestSuiteHelper;
import app.ui.fragment.HomeFragment;
import testsuite.internal.core.fragment.SearchActionListener;
import app.statusbar.StatusBarUtil;
import testsuite.internal.core.widget.MoreMenuPopup;
import testsuite.internal.core.widget.NoticeDialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

    public static void start(Context context, String appId) {
        Intent intent = new Intent(context, TsHomeActivity.class);
        intent.putExtra("app_id", appId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adts_activity_home);

        toolbar = findViewById(R.id.adts_main_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.adts_test_suite_name));

        String appId = getIntent().getStringExtra("app_id");
        // Package details are read once per process. loaded is set even when the lookup fails, so
        // a failure is not retried.
        if (!AppInfo.loaded) {
            try {
                AppInfo.appContext = getApplicationContext();
                // activities, receivers, providers, meta-data and permissions
                PackageInfo packageInfo = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), 4235);
                AppInfo.permissions = Arrays.asList(packageInfo.requestedPermissions);
                AppInfo.activities = Arrays.asList(packageInfo.activities);
                // Receivers and providers fall back to empty lists when the package declares none.
                if (packageInfo.receivers != null) {
                    AppInfo.receivers = Arrays.asList(packageInfo.receivers);
                } else {
                    AppInfo.receivers = new ArrayList<>();
                }
                if (packageInfo.providers != null) {
                    AppInfo.providers = Arrays.asList(packageInfo.providers);
                } else {
                    AppInfo.providers = new ArrayList<>();
                }
                AppInfo.metaData = packageInfo.applicationInfo.metaData;
            } catch (Exception e) {
                // Any failure is only logged. Fields assigned before the failure keep their
                // values.
                Log.e("ElviRioTS", "Failed to load application info from PackageManager.");
            }
            AppInfo.loaded = true;
        }
        AppInfo.init(this);
        // Stores the appId passed to launch, which is null if the extra was absent.
        AdConfig.getInstance().appId = appId;

        uploadButton = findViewById(R.id.adts_upload_fab);
        uploadButton.setOnClickListener(this);

        appBar = findViewById(R.id.adts_appbar);
        appBar.setVisibility(View.GONE);

        searchView = findViewById(R.id.adts_search_view);
        searchView.setOnActionListener(new SearchActionListener(this));

        homeFragment = HomeFragment.newInstance();
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.adts_layout_content, homeFragment)
                .commitAllowingStateLoss();

        new NoticeDialog(this, R.style.adts_DialogTheme).show();
    }

    @Override
    public void onResultChanged(boolean isSuccess) {
        int bgColor = isSuccess
                ? ContextCompat.getColor(this, R.color.adts_0CA050)
                : ContextCompat.getColor(this, R.color.adts_DF2E30);
        // The status bar is recoloured only when the result flips, while the toolbar, theme and
        // search view change on every call. Because isSuccess starts false, a first failed result
        // leaves the status bar colour as it was.
        if (super.isSuccess != isSuccess) {
            super.isSuccess = isSuccess;
            StatusBarUtil.setStatusBarColor(this, bgColor);
        }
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
            // The search view takes the toolbar's place and gets focus. If showing the keyboard
            // fails, the search still works.
            toolbar.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.editText.requestFocus();
            try {
                ((InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchView.editText, 0);
            } catch (Exception ignored) {
                // the keyboard is optional here
            }
        } else if (item.getItemId() == R.id.adts_menu_more) {
            MoreMenuPopup popup = new MoreMenuPopup(this, toolbar);
            // Exiting from the popup goes through finish, which clears the shared test-suite
            // state.
            popup.exitListener = this::finish;
            popup.show();
        }
        return true;
    }

    @Override
    public void finish() {
        // Clears the static mediation, instance and placement data and the AdLoadManager maps,
        // then drops the AdConfig instance, so the next launch starts from nothing. Without an
        // AdConfig instance, finish throws a NullPointerException instead of closing.
        if (AdConfig.getInstance() != null) {
            TestSuiteHelper.mediations = null;
            TestSuiteHelper.instances = null;
            TestSuiteHelper.placements = null;
            SparseArray<?> listeners = AdLoadManager.listeners;
            if (listeners != null) {
                listeners.clear();
            }
            ConcurrentMap<?, ?> loadedAds = AdLoadManager.loadedAds;
            if (loadedAds != null) {
                loadedAds.clear();
            }
            ConcurrentMap<?, ?> loadStates = AdLoadManager.loadStates;
            if (loadStates != null) {
                loadStates.clear();
            }
            // Cleared last, after the helper and AdLoadManager state.
            AdConfig.instance = null;
            super.finish();
            return;
        }
        throw null;
    }
}
