package com.cytavan.video.edit.activity;

import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

/**
 * Dismisses the dialog regardless of index; stateless, so a single shared instance is reused.
 */
final class ConfirmDismissListener implements c_2.b_2 {
    public static final ConfirmDismissListener INSTANCE = new ConfirmDismissListener();

    ConfirmDismissListener() {
    }

    @Override
    public final void a(b_2 dialog, int index) {
        dialog.dismiss();
    }
}
