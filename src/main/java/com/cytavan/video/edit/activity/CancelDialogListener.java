package com.cytavan.video.edit.activity;

import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

/**
 * Dismisses the dialog for any button index; stateless, so one shared instance serves all uses.
 */
final class CancelDialogListener implements c_2.b_2 {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    CancelDialogListener() {
    }

    @Override
    public final void a(b_2 dialog, int index) {
        dialog.dismiss();
    }
}
