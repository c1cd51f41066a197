/*
 * Builds the backup directory path under the external storage root, ending with a slash.
 */
package com.torbedor.iReader.app;

import android.os.Environment;

public class PATH {

    /** 备份文件目录 */
    public static String getBackupDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/zyts/backup/";
    }
}
