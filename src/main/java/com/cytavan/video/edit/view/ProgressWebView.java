/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from the load progress
 * reported to its WebChromeClient. The bar sits at the top left, is full width and three
 * density-independent pixels tall, and hides itself at 100. onBack lets a screen spend the Back
 * key on page history before it closes.
 */
package com.cytavan.video.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A WebView that opens links inside itself and shows the loading progress in a thin bar on top.
 */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes followed links load in this view instead of handing the URL
        // to another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Goes back in the page history; false when there is no earlier page. */
    public boolean onBack() {
        if (!canGoBack()) return false;
        goBack();
        return true;
    }
}
