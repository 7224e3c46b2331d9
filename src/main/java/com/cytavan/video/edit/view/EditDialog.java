/*
 * A three-button dialog that hands each tap to the listener given at construction. The buttons are
 * wired in onCreate, so the listener is reached only after the dialog has been shown.
 */
package com.cytavan.video.edit.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cytavan.video.edit.R;

/**
 * The actions on one file: rename, delete and cast. A tap closes the dialog and runs the action.
 */
public class EditDialog extends Dialog implements View.OnClickListener {
    private final OnClickBottomListener listener;

    public interface OnClickBottomListener {
        void oncmmClick();

        void ondelClick();

        void ontpClick();
    }

    public EditDialog(Context context, OnClickBottomListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        findViewById(R.id.btn_rename).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_cast).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissing comes first, so the dialog is already closing whatever the callback then does
        // or throws.
        dismiss();
        int id = view.getId();
        if (id == R.id.btn_rename) {
            listener.oncmmClick();
        } else if (id == R.id.btn_delete) {
            listener.ondelClick();
        } else {
            listener.ontpClick();
        }
    }
}
