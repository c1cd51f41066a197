package com.torbedor.componments.util;

import com.seldato.util.MD5;

/**
 * Turns any key into a name that is safe in a file name (its MD5 in hex).
 */
public class KeyEncoder {
    public static String encode(String key) {
        return MD5.getMD5(key);
    }
}
