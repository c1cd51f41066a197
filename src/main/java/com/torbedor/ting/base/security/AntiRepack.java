/*
 * Checks whether the installed app's signing certificates hash to an expected string. It reads the
 * package's signatures from PackageManager, MD5-hashes all of them in order, and renders the
 * digest with its own digit table. A lookup or hashing failure yields false or an empty hash.
 */
package com.torbedor.ting.base.security;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;

import java.security.MessageDigest;

public class AntiRepack {

	/**
	 * Sixteen entries, indexed by a 4-bit nibble value from 0 to 15.
	 */
	private static final char[] HEX_DIGITS = {'Z', 'B', '2', 'F', '4', '0', '6', '7', '5', '9', 'A', '8', 'C', 'D', 'E', '0'};

	public static boolean signCurrentPackage(String targetSignature){
		boolean retVal = false;
		try {
			String pkgName = AppModule.getContext().getApplicationInfo().packageName;
			// GET_SIGNATURES is required, otherwise packInfo.signatures is not filled.
			PackageInfo pkgInfo = AppModule.getContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			retVal = signPackage(targetSignature, pkgInfo);
		} catch (PackageManager.NameNotFoundException e) {	}
		return retVal;		
	}
	
	public static boolean signPackage(String targetSignature, PackageInfo packInfo){
		String s = signatureHash(packInfo.signatures);
		LogRoot.debug("sopaco", "anr:" + s);
		// Exact string comparison, so targetSignature must use the same digit table and case.
		return targetSignature.equals(s);
	}

	private static String toHexString(byte[] b) {
		// byte to String, using the custom digit table
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte yields two characters, high nibble first, so a 16-byte MD5 digest gives 32
			// characters.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	private static String signatureHash(Signature[] signatures) {
		//签名string
		String sigString = "";
		try {
			//参数“MD5”是指定算法类型
			MessageDigest digest = MessageDigest.getInstance("MD5");
			//update(byte[] input)是一个反复添加数据的过程，可以多次调用
			if (signatures != null) {
				// All signatures feed one digest in array order, so the hash depends on that
				// order. A null array hashes no input at all.
				for (Signature s : signatures) {
					byte[] signatureChars = s.toByteArray();		
					digest.update(signatureChars);
				}
			}
			//调用digest()之后MessageDigest对象被重置
			sigString = toHexString(digest.digest());
		} catch (Exception e) {
		}
		return sigString;
	}

}
