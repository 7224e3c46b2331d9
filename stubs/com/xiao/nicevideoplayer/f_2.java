package com.xiao.nicevideoplayer;

/**
 * Video player replacement (not served by any registry): keeps the player that plays now, so that
 * starting another or leaving the screen releases it.
 */
public class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private NiceVideoPlayer current;

    public static f_2 a() {
        return INSTANCE;
    }

    void setCurrent(NiceVideoPlayer player) {
        if (current != null && current != player) current.release();
        current = player;
    }

    /** Releases the current player. */
    public void b() {
        if (current != null) current.release();
        current = null;
    }
}
