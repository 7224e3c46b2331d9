/*
 * Starts a chooser over the apps that handle the capture-picture intent. It is not started for a
 * result, so no picture comes back to the caller.
 */
package com.cytavan.video.edit.g;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the camera apps to take a picture.
 */
public class PhotoNavigator {

    /** Lets the user choose a camera app; title heads the chooser. */
    public static void open(Activity activity, String title) {
        activity.startActivity(Intent.createChooser(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), title));
    }
}
