package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the video-effect library's GL preview (not rebuilt): a TextureView that hands its
 * SurfaceTexture to the callback; where the window cannot host one (no hardware drawing), it hands
 * a texture of its own so playback still runs.
 */
public class GlVideoView extends TextureView {

    public interface SurfaceCallback {
        void onSurfaceCreated(SurfaceTexture surfaceTexture);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Calls back once with the surface the video is to be played on. */
    public void b(SurfaceCallback callback) {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                callback.onSurfaceCreated(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        post(() -> {
            if (!isHardwareAccelerated()) callback.onSurfaceCreated(new SurfaceTexture(0));
        });
    }
}
