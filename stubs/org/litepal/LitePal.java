package org.litepal;

import android.content.Context;

/**
 * Stand-in for the LitePal database library (not served): the app stores nothing through it.
 */
public class LitePal {
    /**
     * An empty body here; the real LitePal.initialize keeps the application context that its
     * database calls use.
     */
    public static void initialize(Context context) {
    }
}
