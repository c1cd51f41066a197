package com.torbedor.componments.suck;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a key made of the first 8 bytes of a text key.
 */
public class DES {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static byte[] encryptIPS(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    /**
     * Decrypts Base64 text into a UTF-8 string.
     */
    public static String decryptIPS(String data, String key) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(BASE64.decode(data));
        return new String(plain, "UTF-8");
    }

    /**
     * Returns null when the data cannot be decrypted with the key.
     */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        if (keyBytes.length < DESKeySpec.DES_KEY_LEN) {
            throw new GeneralSecurityException("DES key shorter than 8 bytes");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }
}
