/*
 * Puts the first start behind a non-cancelable dialog and keeps the consent in a private
 * SharedPreferences file. showPrivacy is the only way to build the dialog: it returns false at
 * once when the agreed flag is set, and otherwise it wires the two document links and the two
 * answer buttons and then shows it. Only the positive button writes the flag, so refusing lets the
 * dialog appear again on the next start.
 */
package com.cytavan.video.edit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.PrivacyActivity;

/**
 * The user agreement and privacy policy shown on the first start; agreeing is remembered.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS = "privacy";
    private static final String AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private PrivacyDialog(Context context) {
        super(context);
    }

    /** Shows the dialog unless the user agreed before; returns whether it is shown. */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(AGREED, false)) {
            return false;
        }
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setContentView(R.layout.dialog_privacy);
        // Back and outside taps cannot close it; only the two answer buttons dismiss it.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.agreement).setOnClickListener(v -> PrivacyActivity.start(activity, 1));
        dialog.findViewById(R.id.policy).setOnClickListener(v -> PrivacyActivity.start(activity, 0));
        dialog.findViewById(R.id.positive).setOnClickListener(v -> {
            // apply updates the in-memory value at once and writes to disk in the background, so
            // the flag already reads true when the listener runs.
            prefs.edit().putBoolean(AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        dialog.findViewById(R.id.negtive).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.show();
        return true;
    }
}
