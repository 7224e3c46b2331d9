/*
 * Holds the video length and a kept section from left to right in milliseconds, and maps both to x
 * through toX for drawing. setVideoUri reads the duration on the calling thread and resets the
 * section to the start. It then loads eight sync frames on a worker thread, which repaints when it
 * is done, and onDraw tiles those frames and shades everything outside the section. A touch picks
 * the nearer handle on down and moves only that handle, clamped so that the section stays at least
 * one second long (or the whole video, if that is shorter) and at most maxInterval long.
 */
package com.cytavan.video.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The trim bar: frames of the video in a row with two handles that set where the kept part starts
 * and ends (in milliseconds); the kept part is at most the crop interval long.
 */
public class VideoCropSeekBar extends View {

    public interface OnSectionChangeListener {
        void onSectionChange(long leftMs, long rightMs);
    }

    private static final int FRAMES = 8;
    private final List<Bitmap> frames = new ArrayList<>();
    private final Paint paint = new Paint();
    private long duration;
    private long maxInterval = Long.MAX_VALUE;
    private long left;
    private long right;
    private boolean draggingLeft;
    private OnSectionChangeListener listener;

    public VideoCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the video's length and, off the UI thread, a row of its frames. */
    public void setVideoUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration leaves 0, which toX and onTouchEvent treat as no video: nothing
            // is mapped and touches are ignored.
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        left = 0;
        right = Math.min(duration, maxInterval);
        new Thread(() -> {
            for (int i = 0; i < FRAMES; i++) {
                // getFrameAtTime takes microseconds, hence the factor 1000. For a 16 000 ms video,
                // frame 3 is requested at 6 000 000 µs.
                Bitmap frame = retriever.getFrameAtTime(duration * 1000 * i / FRAMES, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // The list is shared with onDraw on the UI thread, so both sides lock it.
                if (frame != null) synchronized (frames) { frames.add(frame); }
            }
            try { retriever.release(); } catch (Exception ignored) { }
            postInvalidate();
        }).start();
    }

    /** The longest part that can be kept, in milliseconds. */
    public void setCropMaxInterval(long interval) {
        maxInterval = interval;
        // Only right is pulled in and left stays put, so a smaller limit shortens the section from
        // its end.
        right = Math.min(right, left + interval);
        invalidate();
    }

    public void setOnSectionChange(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    public long getLeftSlideSecond() {
        return left;
    }

    public long getRightSlideSecond() {
        return right;
    }

    private float toX(long ms) {
        return duration <= 0 ? 0 : (float) ms * getWidth() / duration;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0 || getWidth() == 0) return false;
        // The touch x becomes a time clamped to the video. On a 1000 px bar over 20 000 ms, x 250
        // gives 5000 ms.
        long ms = Math.max(0, Math.min(duration, (long) (event.getX() * duration / getWidth())));
        long gap = Math.min(1000, duration);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The comparison is strict, so a tie goes to the right handle.
                draggingLeft = Math.abs(ms - left) < Math.abs(ms - right);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingLeft) {
                    // Left may neither pass right minus gap nor fall more than maxInterval before
                    // right. With right 8000, gap 1000 and a limit of 5000, a touch at 1000 gives
                    // 3000 and a touch at 7500 gives 7000.
                    left = Math.max(Math.max(0, right - maxInterval), Math.min(ms, right - gap));
                } else {
                    // The mirror rule for right: at least gap after left, at most maxInterval
                    // after left, and never past the end.
                    right = Math.min(Math.min(duration, left + maxInterval), Math.max(ms, left + gap));
                }
                invalidate();
                if (listener != null) listener.onSectionChange(left, right);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        synchronized (frames) {
            for (int i = 0; i < frames.size(); i++) {
                // Slot i shows the i-th loaded frame, so when a frame fails to load, the later
                // frames move one slot left and the rightmost slot stays bare.
                canvas.drawBitmap(frames.get(i), null, new Rect(w * i / FRAMES, 0, w * (i + 1) / FRAMES, h), null);
            }
        }
        // handle is six density-independent pixels; the top and bottom borders use half of it.
        float l = toX(left), r = toX(right), handle = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, l, h, paint);
        canvas.drawRect(r, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(l, 0, l + handle, h, paint);
        canvas.drawRect(r - handle, 0, r, h, paint);
        canvas.drawRect(l, 0, r, handle / 2, paint);
        canvas.drawRect(l, h - handle / 2, r, h, paint);
    }
}
