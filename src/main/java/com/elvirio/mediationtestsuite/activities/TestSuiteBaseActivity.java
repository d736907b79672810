/*
 * Shared base for the test-suite screens, driving the upload floating button through its
 * report-upload states. A click on the view with the upload fab id hands off to
 * TestSuiteHelper.sendReport. The upload callbacks then move the button from a spinning, disabled
 * uploading state to a green success or red failure state, and restoreUploadButton returns it two
 * seconds later to its enabled, shrunk, blue default. Subclasses must assign uploadButton and
 * register this as its click listener, and the callbacks leave the button alone while it is null;
 * onResultChanged does nothing here.
 */
package com.elvirio.mediationtestsuite.activities;

import app.adapter.TestSuiteHelper;
import app.ui.fragment.DetailActionListener;
import app.ui.fragment.EmptyStateListener;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.elvirio.mediationtestsuite.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class TestSuiteBaseActivity extends AppCompatActivity implements EmptyStateListener, View.OnClickListener, DetailActionListener {

    /**
     * Last result recorded by a subclass; TsHomeActivity compares new results against it so the
     * status bar is recoloured only when the result changes.
     */
    public boolean isSuccess = false;
    public ExtendedFloatingActionButton uploadButton;
    public CircularProgressDrawable progressDrawable;

    @Override
    public void onResultChanged(boolean isSuccess) {

    }

    @Override
    public void onUploadStart() {
        if (uploadButton == null) {
            return;
        }
        uploadButton.setVisibility(View.VISIBLE);
        // The drawable is built once and reused on later uploads; only this first call sets the
        // white ring, stroke width and centre radius.
        if (progressDrawable == null) {
            progressDrawable = new CircularProgressDrawable(this);
            progressDrawable.setColorSchemeColors(Color.WHITE);
            progressDrawable.setStrokeWidth(getResources().getDimension(R.dimen.adts_2dp));
            progressDrawable.setCenterRadius(getResources().getDimension(R.dimen.adts_9dp));
        }
        progressDrawable.start();
        uploadButton.setIcon(progressDrawable);
        uploadButton.setText(R.string.adts_uploading);
        // extend() shows the label beside the spinner, and disabling the button stops further taps
        // until restoreUploadButton enables it again.
        uploadButton.extend();
        uploadButton.setEnabled(false);
    }

    @Override
    public void onUploadSuccess() {
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
        if (uploadButton != null) {
            uploadButton.setText(R.string.adts_upload_success);
            uploadButton.setIcon(ContextCompat.getDrawable(this, R.drawable.adts_icon_check));
            uploadButton.setBackgroundTintList(
                    ColorStateList.valueOf(
                            getResources().getColor(R.color.adts_1AC80B)));
            // Success and failure both end here, so the result icon, text and colour stay on
            // screen for two seconds before the reset.
            restoreUploadButton();
        }
    }

    @Override
    public void onUploadFailed() {
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
        if (uploadButton != null) {
            uploadButton.setText(R.string.adts_upload_failed);
            uploadButton.setIcon(ContextCompat.getDrawable(this, R.drawable.adts_upload_failed));
            uploadButton.setBackgroundTintList(
                    ColorStateList.valueOf(
                            getResources().getColor(R.color.adts_F5493E)));
            restoreUploadButton();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adts_upload_fab) {
            TestSuiteHelper.sendReport(this);
        }
    }

    public final void restoreUploadButton() {
        if (uploadButton != null) {
            // The reset is posted on the button's own queue after 2000 ms, and the lambda checks
            // the button and isFinishing again because the screen may be closing by then.
            uploadButton.postDelayed(() -> {
                if (uploadButton != null && !isFinishing()) {
                    uploadButton.setIcon(ContextCompat.getDrawable(this, R.drawable.adts_upload_bg_state_list));
                    uploadButton.setEnabled(true);
                    uploadButton.setBackgroundTintList(
                            ColorStateList.valueOf(
                                    getResources().getColor(R.color.adts_1A7DF1)));
                    // shrink() collapses the button back to its icon, undoing the extend() from
                    // onUploadStart.
                    uploadButton.shrink();
                }
            }, 2000);
        }
    }
}
