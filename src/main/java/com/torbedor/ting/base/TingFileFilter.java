/*
 * Accepts regular files ending in .m4a, .mp3 or .abk that are larger than 100 * 1024 = 102400
 * bytes. The suffix match is case-sensitive, so .MP3 is rejected.
 */
package com.torbedor.ting.base;

import java.io.File;
import java.io.FileFilter;

public class TingFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        return pathname.isFile() 
                && (pathname.getAbsolutePath().endsWith(".m4a") || pathname.getAbsolutePath().endsWith(".mp3") || pathname.getAbsolutePath().endsWith(".abk")) 
                && (pathname.length() > 100 * 1024);
    }

}
