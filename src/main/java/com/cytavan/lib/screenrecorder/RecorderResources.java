/*
 * Holds a single icon resource id, assigned once in a static initializer.
 */
package com.cytavan.lib.screenrecorder;

public final class RecorderResources {

    public static final int iconResId;

    static {
        iconResId = 2131165424;
    }
}
