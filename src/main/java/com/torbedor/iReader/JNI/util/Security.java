/*
 * Produces a Base64 string from UTF-8 input by passing an SHA1WithRSA Signature and an RSA
 * KeyFactory, together with the bytes, to a native routine in the tingReader library.
 */
package com.torbedor.iReader.JNI.util;

import com.torbedor.componments.suck.BASE64;

import java.security.KeyFactory;
import java.security.Signature;

public class Security{
	static{
		System.loadLibrary("tingReader");
	}
	static final String ALGORITHM = "RSA";
	static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	
	public static String hash(String data) {
		String mysign = null;
		try {
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);

			Signature signetcheck = Signature.getInstance(SIGN_ALGORITHMS);

			byte[] dataa = hash(signetcheck, keyf, data.getBytes("utf-8"));
			mysign = BASE64.encode(dataa);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mysign;
	}
	private static native byte[] hash(Signature _signetcheck, KeyFactory _keyf, byte[] _data);
	
	
}
