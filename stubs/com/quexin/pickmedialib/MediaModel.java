package com.quexin.pickmedialib;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Media picker library replacement (not served by any registry): one picture, video or audio
 * file with what the screens read of it.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private long duration;
    private int width;
    private int height;

    public MediaModel(String path) {
        this.path = path;
        this.name = new File(path).getName();
    }

    /** Reads duration and stored size of a video or audio file; what the file lacks stays 0. */
    public static MediaModel fromFile(String path) {
        MediaModel model = new MediaModel(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            model.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            model.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            model.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // not a media file the retriever can read
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return model;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** Duration as mm:ss. */
    public String getDurationText() {
        return MediaUtils.formatTime(duration);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
