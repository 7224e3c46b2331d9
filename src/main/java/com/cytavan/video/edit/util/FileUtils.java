/*
 * Small file helpers: creating folders, time-based file names, a timestamp text, and deletion that
 * treats a null path as failure.
 */
package com.cytavan.video.edit.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers shared by the screens.
 */
public class FileUtils {

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // mkdirs gives false for a folder that already exists, so the directory check comes first.
        // A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A file name part from the current time, unique to the millisecond. */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean removeFile(String path) {
        return deleteFile(path);
    }
}
