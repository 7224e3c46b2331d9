/*
 * Ignores item clicks; AudioActivity installs its single shared instance so tapping a row does
 * nothing, while the row's more button has its own handler.
 */
package com.cytavan.video.edit.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

final class NoOpItemChildClickListener implements OnItemClickListener {
    public static final NoOpItemChildClickListener INSTANCE = new NoOpItemChildClickListener();

    NoOpItemChildClickListener() {
    }

    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }
}
