package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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

    /**
     * Hands on to the system's picture picker (several pictures at once); the picked pictures
     * come to the listener as files (a content item without a file path is copied to the cache).
     */
    public static void pickPictures(Activity activity, OnLoadListener listener) {
        androidx.activity.result.ActivityResultLauncher<?>[] launcher = new androidx.activity.result.ActivityResultLauncher<?>[1];
        androidx.activity.result.ActivityResultLauncher<android.content.Intent> pick = ((androidx.activity.ComponentActivity) activity).getActivityResultRegistry().register(
                "pickPictures", new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    ArrayList<MediaModel> picked = new ArrayList<>();
                    android.content.Intent data = result.getData();
                    if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                        android.content.ClipData clip = data.getClipData();
                        for (int i = 0; clip != null && i < clip.getItemCount(); i++) addPicked(activity, picked, clip.getItemAt(i).getUri());
                        if (clip == null) addPicked(activity, picked, data.getData());
                    }
                    listener.onLoaded(picked);
                });
        launcher[0] = pick;
        pick.launch(new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true));
    }

    private static void addPicked(Context context, ArrayList<MediaModel> picked, android.net.Uri uri) {
        String path = uri == null ? null : pickedPath(context, uri);
        if (path != null) picked.add(new MediaModel(path));
    }

    /** A file path for a picked item: as given, from the media index, or a copy in the cache; null if unreadable. */
    static String pickedPath(Context context, android.net.Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no path column: copy the stream below
        }
        // the copy keeps the item's extension, which the tools name their output after
        String extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File copy = new File(context.getCacheDir(), "picked_" + System.nanoTime() + (extension == null ? "" : "." + extension));
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface Callback {
        void onResult(ArrayList<MediaModel> list);
    }

    /** The device's videos in the media index, newest first, off the UI thread; the result comes on it. */
    public static void loadVideos(Activity activity, Callback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> result = new ArrayList<>();
            try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) result.add(MediaModel.fromFile(path));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> callback.onResult(result));
        }).start();
    }
}
