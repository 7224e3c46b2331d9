package com.cytavan.video.edit.activity;

import com.cytavan.video.edit.R;
import com.cytavan.video.edit.e.HostActivity;
import com.cytavan.video.edit.view.PrivacyDialog;

import h.i_2;

/**
 * Entry screen that shows the privacy dialog and then moves on to LauncherActivity.
 */
public final class StartActivity extends HostActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        boolean shown = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {

            @Override
            public void onPositiveClick() {
                org.jetbrains.anko.c.a.c(StartActivity.this, LauncherActivity.class, new i_2[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        });
        // When showPrivacy returns false, neither callback is awaited and LauncherActivity starts
        // at once. A negative click finishes without launching.
        if (!shown) {
            org.jetbrains.anko.c.a.c(this, LauncherActivity.class, new i_2[0]);
            finish();
        }
    }
}
