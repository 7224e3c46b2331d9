package com.marvhong.videoeffect.f;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video-effect library's filter job (not rebuilt): the picture is not filtered;
 * the job copies the video to its output off the UI thread and reports completion or failure.
 */
public class g_2 {
    public interface b_2 {
        void a(double progress);

        void b(Exception exception);

        void c();
    }

    private final String src;
    private final String dst;
    private b_2 callback;
    private Thread thread;

    public g_2(String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    public g_2 z(com.marvhong.videoeffect.a fillMode) {
        return this;
    }

    public g_2 A(com.marvhong.videoeffect.h.a filter) {
        return this;
    }

    public g_2 H(boolean flag) {
        return this;
    }

    public g_2 B(boolean flag) {
        return this;
    }

    public g_2 C(boolean flag) {
        return this;
    }

    public g_2 G(b_2 callback) {
        this.callback = callback;
        return this;
    }

    /** Starts the job. */
    public g_2 I() {
        thread = new Thread(() -> {
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (Thread.interrupted()) throw new InterruptedException("cancelled");
                    out.write(buf, 0, n);
                }
                callback.a(1);
                callback.c();
            } catch (Exception e) {
                callback.b(e);
            }
        });
        thread.start();
        return this;
    }

    /** Cancels the job. */
    public void y() {
        if (thread != null) thread.interrupt();
    }
}
