/*
 * Renders a view into a new bitmap, and writes bitmaps as PNG files into the app's Pictures
 * folder, telling the media index about each saved file.
 */
package com.cytavan.video.edit.g;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.util.FileUtils;
import com.quexin.pickmedialib.MediaUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of views and saving pictures.
 */
public class ImageUtils {

    /** The view as drawn at its laid-out size (an empty view gives a 1x1 blank picture). */
    public static Bitmap getViewBitmap(View view) {
        // createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the picture as a PNG in the app's Pictures folder and tells the media index; its path, or null. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        String path = ((App) context.getApplicationContext()).getPicturesPath() + "/" + FileUtils.createFileName() + ".png";
        // The stream is closed on every path. On a write failure the method returns null and the
        // media index is not told.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MediaUtils.refreshMedia(context, path);
        return path;
    }
}
