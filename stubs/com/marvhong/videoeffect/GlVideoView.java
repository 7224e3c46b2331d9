package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the video-effect library's GL preview (not rebuilt): it draws no picture; once it
 * is on screen it hands a SurfaceTexture of its own to the callback, for the video to be played on.
 */
public class GlVideoView extends View {

    public interface SurfaceCallback {
        void onSurfaceCreated(SurfaceTexture surfaceTexture);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(SurfaceCallback callback) {
        post(() -> callback.onSurfaceCreated(new SurfaceTexture(0)));
    }
}
