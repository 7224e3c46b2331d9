package com.muzhi.camerasdk.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Camera SDK replacement (not served by any registry): reads a picture file.
 */
public class PhotoUtils {

    /** The decoded picture, or null when the file is missing or no picture. */
    public static Bitmap getBitmap(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
