package com.marvhong.videoeffect;

/** Stand-in for the video-effect library (not rebuilt): how a filtered picture fills its frame. */
public enum a {
    PRESERVE_ASPECT_FIT
}
