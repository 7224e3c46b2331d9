package com.cytavan.video.edit.activity;

import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

/**
 * Closes the dialog for any button index; holds no state, so one shared instance is enough.
 */
final class DismissDialogListener implements c_2.b_2 {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    DismissDialogListener() {
    }

    @Override
    public final void a(b_2 dialog, int index) {
        dialog.dismiss();
    }
}
