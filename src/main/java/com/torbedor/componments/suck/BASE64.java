package com.torbedor.componments.suck;

import android.util.Base64;

public class BASE64 {

    /**
     * Standard alphabet, with padding and without line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Returns null when the text cannot be decoded.
     */
    public static byte[] decode(String str) {
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
