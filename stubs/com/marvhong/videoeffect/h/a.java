package com.marvhong.videoeffect.h;

/** Stand-in for the video-effect library (not rebuilt): the filter a job applies (none here). */
public class a {
    public static a a() {
        return new a();
    }
}
