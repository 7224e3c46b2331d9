/*
 * Sets up every screen in one fixed order in onCreate: the four self references,
 * beforeContentView, the layout from getLayoutId and ButterKnife binding. Then setupTopBar,
 * initView, initViews, initData and initContent run. Back presses go through doOnBackPressed so
 * that subclasses can intercept them.
 */
package com.cytavan.video.edit.e;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Root of the app's screens: sets the layout, binds the views and runs the init hooks in order.
 */
public abstract class HostActivity extends AppCompatActivity {
    protected HostActivity hostActivity;
    protected HostActivity activity;
    protected Context mContext;
    protected Context context;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        activity = this;
        mContext = this;
        context = this;
        // Runs before setContentView, for window settings that must come before the content.
        beforeContentView();
        setContentView(getLayoutId());
        // Binding needs the inflated layout, so it comes right after setContentView and before any
        // hook.
        ButterKnife.bind(this);
        setupTopBar();
        initView();
        initViews();
        initData();
        initContent();
    }

    protected void beforeContentView() {
    }

    protected void setupTopBar() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initContent() {
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** Back press; screens that close a panel or page first override it. */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
