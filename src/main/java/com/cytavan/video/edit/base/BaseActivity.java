/*
 * Adds shared screen helpers to HostActivity's lifecycle: one reusable loading dialog, short and
 * long toasts, a banner slot and an interstitial whose close runs onAdClosed. The screen is
 * registered with QMUI's default skin manager from onStart to onStop. The dialog is dismissed
 * before the screen is destroyed.
 */
package com.cytavan.video.edit.base;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.cytavan.video.edit.common.AdManager;
import com.cytavan.video.edit.e.HostActivity;

/**
 * Base of the app's screens with the banner slot, the loading dialog, messages and ads.
 */
public abstract class BaseActivity extends HostActivity {
    private ProgressDialog loadingDialog;
    private ViewGroup container;

    /** Shows the banner ad in the given slot. */
    protected void showBanner(ViewGroup bannerView) {
        AdManager.getInstance().showBanner(this, bannerView);
    }

    /** The screen's content container; the banner goes into it. */
    protected void setContainer(ViewGroup container) {
        this.container = container;
        showBanner(container);
    }

    protected void showLoading(String message) {
        // The dialog is created once and reused, so later calls only change its message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so the back key does not close it; only hideLoading does.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        // A screen that is finishing gets no dialog, because its window may already be going away.
        if (!isFinishing()) loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showTip(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** The top bar's right button: runs onSubmit. */
    protected void onRightButtonClick() {
        onSubmit();
    }

    protected void onSubmit() {
    }

    /** Shows an interstitial ad; onAdClosed runs once it is closed. */
    protected void showInterstitialAd() {
        // AdManager calls back at once, so onAdClosed runs before this method returns.
        AdManager.getInstance().showInterstitial(this, this::onAdClosed);
    }

    protected void onAdClosed() {
    }

    /** QMUI's skin (the top bar's icon tint among it) reaches the screen while it is shown. */
    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        QMUISkinManager.defaultInstance(this).unRegister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog does not outlive its screen's window.
        hideLoading();
        super.onDestroy();
    }
}
