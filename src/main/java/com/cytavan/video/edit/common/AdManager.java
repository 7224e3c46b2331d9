/*
 * A single shared instance. bind and setDebug only store their values, and showBanner leaves the
 * slot untouched. showInterstitial runs onClosed at once on the caller's thread, so the caller's
 * next step always follows right away.
 */
package com.cytavan.video.edit.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK (not rebuilt): no ad is ever shown, a banner slot stays empty and an
 * interstitial closes at once, so the flow behind it goes on.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private Activity activity;
    private boolean debug;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void bind(Activity activity) {
        this.activity = activity;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void showBanner(Activity activity, ViewGroup bannerView) {
    }

    public void showInterstitial(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}
