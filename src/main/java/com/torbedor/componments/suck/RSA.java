package com.torbedor.componments.suck;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS1 padding) with Base64 keys: X.509 public keys, PKCS8 keys for signing.
 */
public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Encrypts UTF-8 text with the public key and returns it in Base64.
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
        return BASE64.encode(cipher.doFinal(data.getBytes("UTF-8")));
    }

    /**
     * Decrypts data that the holder of the private key encrypted, with the public key.
     */
    public static String decryptPub(byte[] data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, publicKey(publicKey));
        return new String(cipher.doFinal(data), "UTF-8");
    }

    /**
     * SHA1withRSA signature of the UTF-8 text in Base64; null when the key cannot sign.
     */
    public static String sign(String content, String key) {
        try {
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(key)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return BASE64.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PublicKey publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(key)));
    }
}
