package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the analytics SDK (not rebuilt): nothing is collected or sent.
 */
public class UMConfigure {
    /**
     * An empty body that ignores all three arguments, unlike the real SDK's preInit, which sets up
     * its configuration.
     */
    public static void preInit(Context context, String appKey, String channel) {
    }
}
