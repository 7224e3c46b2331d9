/*
 * Entry screen that sends the user on to LauncherActivity, held back by the privacy dialog
 * whenever that dialog is shown.
 */
package com.cytavan.video.edit.activity;

import com.cytavan.video.edit.R;
import com.cytavan.video.edit.e.HostActivity;
import com.cytavan.video.edit.view.PrivacyDialog;

import kotlin.Pair;
import org.jetbrains.anko.internals.AnkoInternals;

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
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        });
        // When showPrivacy reports that the dialog was not shown, the screen moves on at once;
        // otherwise the listener decides, and the negative choice finishes without launching
        // anything.
        if (!shown) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
