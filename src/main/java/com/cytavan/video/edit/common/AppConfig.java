package com.cytavan.video.edit.common;

/**
 * App-wide settings.
 */
public class AppConfig {
    /** Analytics app key (the analytics SDK is a stand-in here). */
    public static final String UMENG_KEY = "";
    /** No ad slot is bound when true. */
    public static boolean adFree = false;
}
