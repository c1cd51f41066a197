package com.torbedor.componments.suck;

import android.os.Environment;

/**
 * Where the account backup lives: a file on external storage that outlives a reinstall, and an
 * older local copy that is only read.
 */
public class PATH {
    private static final String BACKUP_FILE_NAME = "account.bak";

    public static final String BACKUP_FILE_PATH = Environment.getDataDirectory().getAbsolutePath()
            + "/data/com.torbedor.tingreader/files/" + BACKUP_FILE_NAME;

    public static String getBackupPath() {
        return com.torbedor.iReader.app.PATH.getBackupDir() + BACKUP_FILE_NAME;
    }
}
