/*
 * Recognizes supported audio files by extension and picks a drawable icon for a file or folder.
 */
package com.torbedor.ting.base;

import com.torbedor.tingreader.R;

import java.io.File;

/**
 * 支持的文件的类型
 */
public class EnumFileType {
    // 支持的类型
    public final static String[] msupportType = {".mp3", ".m4a", ".abk"};

    /**
     * 是否为支持的类型
     * 
     * @param fileNm
     *            文件的名称
     * @return
     */
    public static boolean isSupportType(String fileNm) {
        boolean ret = false;

        // The name is lowercased and cut at the last dot. Book.MP3 yields .mp3 and matches,
        // a.mp3.bak yields .bak and does not, a name with no dot returns false, and a null name
        // throws.
        String tmp = fileNm.toLowerCase();
        int pos = tmp.lastIndexOf(".");
        if (pos < 0) {
            return ret;
        }
        tmp = tmp.substring(pos);
        for (int i = 0; i < msupportType.length; i++) {
            if (tmp.equals(msupportType[i])) {
                return true;
            }
        }

        return ret;
    }

    /**
     * 返回资源文件类型的图标
     * 
     * @param file
     * @return
     */
    public static int getFileIconResId(File file) {
        int fileIconResId = R.drawable.autoscan_media;

        if (file.isDirectory()) {
            fileIconResId = R.drawable.autoscan_folder;
            return fileIconResId;
        }

        String fileNm = file.getName().toLowerCase();
        // Relies on the array order: indexes 0 and 1 are the media types and index 2 is .abk. Any
        // other extension keeps the default media icon.
        if (fileNm.endsWith(msupportType[0]) || fileNm.endsWith(msupportType[1])) {
            fileIconResId = R.drawable.autoscan_media;
        } else if (fileNm.endsWith(msupportType[2])) {
            fileIconResId = R.drawable.autoscan_abk;
        }

        return fileIconResId;
    }

}
