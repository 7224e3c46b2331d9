/*
 * At launch it only sets AdManager's debug flag, which is on unless AppConfig.adFree is true.
 */
package com.cytavan.video.edit.utils;

import android.app.Application;

import com.cytavan.video.edit.common.AdManager;
import com.cytavan.video.edit.common.AppConfig;

/**
 * Starts the third-party SDKs the app uses at launch.
 */
public class SdkInitializer {
    public static void init(Application application) {
        AdManager.getInstance().setDebug(!AppConfig.adFree);
    }
}
