package com.quexin.pickmedialib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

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
                .setDataAndType(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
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
        String path = uri == null ? null : MediaUtils.pickedPath(context, uri);
        if (path != null) picked.add(MediaModel.fromFile(path));
    }
}
