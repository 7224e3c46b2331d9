package ext.skin.core;

import android.content.Context;

/**
 * Stand-in for the skin library (not served): the app runs on its built-in skin only.
 */
public class SkinManager {
    public static void init(Context context) {
    }
}
