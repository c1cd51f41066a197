package com.torbedor.ting.base;

import java.io.File;

/**
 * The application's data root on the external storage and the helper that makes directories.
 */
public class PATH {
    public static String PATH_BASE_APP = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.torbedor.tingreader/files";

    public static boolean createDirectoryIfNotExist(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
