package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Media picker library replacement (not served by any registry): hands on to the system's video
 * picker (every type the app asks for is a video type) and turns the returned items (file paths
 * or content uris) into MediaModels, keeping the requested type.
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    private Context context;
    private int type;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        this.context = context.getApplicationContext();
        this.type = input.getType();
        return new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !input.isSingle());
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> picked = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ClipData clip = intent.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) add(picked, clip.getItemAt(i).getUri());
            } else {
                add(picked, intent.getData());
            }
        }
        return new MediaPickerResult(type, picked);
    }

    private void add(ArrayList<MediaModel> picked, Uri uri) {
        String path = uri == null ? null : toPath(uri);
        if (path != null) picked.add(MediaModel.fromFile(path));
    }

    /** A file path for the item: as given, from the media index, or a copy in the cache. */
    private String toPath(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no path column: copy the stream below
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
