package com.valratro.library.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地文件工具
 */
public class FileUtil {

    /**
     * Folder under the app's own external files directory, created if missing. The result ends
     * with a separator, so a file name can be appended directly. subDir may be empty, and a
     * leading or trailing separator in it does no harm.
     */
    public static String getLocalPath(Context context, String subDir) {
        File folder = new File(context.getExternalFilesDir(null), subDir);
        // getAbsolutePath drops any trailing separator, so exactly one is added here.
        String path = folder.getAbsolutePath() + File.separator;
        CreateLocalFolder(path);
        return path;
    }

    /**
     * A null, empty or missing path is ignored.
     */
    public static void DeleteLocalFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the folder and any missing parents.
     */
    public static void CreateLocalFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            // mkdirs also creates the parents. Its result is ignored, so a failure shows only when
            // a file is written there.
            folder.mkdirs();
        }
    }
}
