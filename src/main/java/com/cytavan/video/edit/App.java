/*
 * Application subclass that publishes itself through a static accessor, initializes several
 * libraries when the process starts, and builds storage paths for music, pictures, movies, cache
 * and temp files. It also carries one screen session object that other code can set and read
 * through the application instance.
 */
package com.cytavan.video.edit;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.cytavan.lib.screening.model.ScreenSession;
import com.cytavan.video.edit.common.AppConfig;
import com.cytavan.video.edit.util.FileUtils;
import com.cytavan.video.edit.utils.SdkInitializer;
import com.umeng.commonsdk.UMConfigure;

import ext.skin.core.SkinManager;
import lib.debug.core.DebugSettings;

import java.io.File;

import org.litepal.LitePal;

public class App extends Application {

    /**
     * Assigned in onCreate, so getContext returns null if called before the application has been
     * created.
     */
    private static App instance;
    private ScreenSession screenSession;

    public static App getContext() {
        return instance;
    }

    /**
     * 获取音乐目录
     */
    public String getMusicPath() {
        // Builds the path from the public music directory plus the app name; the
        // directory-creation result is only printed, and the path is returned even if creation
        // failed.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDir(path));
        return path;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during the initialization below.
        MultiDex.install(this);   //需要调用MultiDex.install()
    }

    /**
     * 获取缓存目录
     */
    public String getCachePath() {
        File cacheDir = this.getExternalCacheDir();
        // The external cache directory can be null, for example when external storage is
        // unavailable, so the internal cache directory is the fallback.
        if (cacheDir != null && cacheDir.exists()) {
            return cacheDir.getAbsolutePath();
        }

        return this.getCacheDir().getAbsolutePath();
    }

    /**
     * 获取临时目录
     */
    public String getTempPath() {
        // Lives under whichever cache directory getCachePath picked; the createDir result is
        // ignored.
        String tempPath = getCachePath() + "/temp";
        FileUtils.createDir(tempPath);
        return tempPath;
    }

    /**
     * 获取图片目录
     */
    public String getPicturesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDir(path));
        return path;
    }

    /**
     * 获取电影目录
     */
    public String getMoviesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDir(path));
        return path;
    }

    public ScreenSession getScreenSession() {
        return screenSession;
    }

    public void setScreenSession(ScreenSession screenSession) {
        this.screenSession = screenSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the libraries initialized below can already reach the application through
        // getContext.
        instance = this;

        DebugSettings.setEnabled(true);

        //QMUI
        QMUISwipeBackActivityManager.init(this);

        SdkInitializer.init(this);

        //初始化数据库
        LitePal.initialize(this);

        SkinManager.init(this);

        // Only pre-initializes analytics, passing the configured key and the channel string
        // resource.
        UMConfigure.preInit(this, AppConfig.UMENG_KEY, getString(R.string.channel));

    }
}
