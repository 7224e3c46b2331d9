package com.yyx.beautifylib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Picture beautify library replacement (not served by any registry): its short message helper.
 */
public class ToastUtils {
    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
