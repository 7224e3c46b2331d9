package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Media picker library replacement (not served by any registry): the media index and folder
 * listings the screens use.
 */
public class MediaUtils {

    public interface OnLoadListener {
        void onLoaded(ArrayList<MediaModel> result);
    }

    /** Lists the files of a folder, newest first, off the UI thread; the result comes on it. */
    public static void loadMedia(Activity activity, String folder, OnLoadListener listener) {
        new Thread(() -> {
            ArrayList<MediaModel> result = new ArrayList<>();
            File[] files = new File(folder).listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) result.add(MediaModel.fromFile(file.getAbsolutePath()));
            }
            activity.runOnUiThread(() -> listener.onLoaded(result));
        }).start();
    }

    /** Tells the media index about a new or changed file. */
    public static void refreshMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void addMedia(Context context, String path) {
        refreshMedia(context, path);
    }

    /** Takes the file's entry out of the media index. */
    public static void removeMedia(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Removes the file and its entry in the media index. */
    public static void deleteMedia(Context context, String path) {
        if (path == null) return;
        removeMedia(context, path);
        new File(path).delete();
    }

    /** Milliseconds as mm:ss (hh:mm:ss past an hour). */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The label followed by the length from start to end (milliseconds) as mm:ss. */
    public static String formatDuration(String label, long end, long start) {
        return label + formatTime(end - start);
    }
}
