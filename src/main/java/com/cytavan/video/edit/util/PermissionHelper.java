/*
 * Asks for the given permissions through PermissionRequest and runs the action only when onGranted
 * reports all of them. A denial shows a short toast instead.
 */
package com.cytavan.video.edit.util;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import java.util.List;

import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;

/**
 * Asks for permissions before an action and runs it once all are granted.
 */
public class PermissionHelper {
    /** Reading and writing the shared folders. */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void request(Activity activity, Runnable action, String... permissions) {
        PermissionRequest.with(activity).permission(permissions).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A partial grant runs nothing and shows no message.
                if (all) action.run();
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // The toast is the same whatever never says.
                Toast.makeText(activity, "未授予所需权限，无法继续", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
