// Stand-in for the request signature of the native library libtingReader
// (com.torbedor.iReader.JNI.util.Security), whose code and key can't be had: hash returns the
// SHA-1 digest of the data it is given (the Signature and KeyFactory go unused).
package com.torbedor.shadows;

import com.torbedor.iReader.JNI.util.Security;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Security.class, isInAndroidSdk = false)
public class ShadowSecurity {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static byte[] hash(Signature signetcheck, KeyFactory keyf, byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
