package com.cytavan.video.edit.activity;

import android.view.View;

import com.chad.library.a.a.a;
import com.chad.library.a.a.c.d_2;

/**
 * Ignores item child clicks; it holds no state, so one shared instance suffices.
 */
final class NoOpItemChildClickListener implements d_2 {
    public static final NoOpItemChildClickListener INSTANCE = new NoOpItemChildClickListener();

    NoOpItemChildClickListener() {
    }

    @Override
    public final void c(a<?, ?> adapter, View view, int position) {
    }
}
