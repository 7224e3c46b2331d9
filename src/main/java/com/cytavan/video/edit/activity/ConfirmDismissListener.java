/*
 * Dismisses the dialog it belongs to; AudioActivity uses its single shared instance as the cancel
 * button of the delete confirmation.
 */
package com.cytavan.video.edit.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class ConfirmDismissListener implements QMUIDialogAction.ActionListener {
    public static final ConfirmDismissListener INSTANCE = new ConfirmDismissListener();

    ConfirmDismissListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
