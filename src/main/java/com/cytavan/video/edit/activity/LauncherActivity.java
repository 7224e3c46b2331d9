/*
 * Shows an interstitial ad over the start layout and moves to MainActivity once the ad closes.
 */
package com.cytavan.video.edit.activity;

import android.content.Intent;

import com.cytavan.video.edit.MainActivity;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.base.BaseActivity;

/**
 * Launch screen between StartActivity and MainActivity: the splash ad, then the main screen.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        showInterstitialAd();
    }

    @Override
    protected void onAdClosed() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps Back on the main screen from returning here.
        finish();
    }
}
