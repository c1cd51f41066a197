package com.torbedor.iReader.tools;

import android.content.Context;

import com.torbedor.componments.suck.DES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Util {

	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	/**
	 * Joins the entries as key=value&key=value in key order, as the request signature wants them.
	 */
	public static String getSortedParamStr(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}

	public static String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean isPhoneNumber(String phoneNum) {
		return phoneNum != null && PHONE_NUMBER.matcher(phoneNum.trim()).matches();
	}

	public static int dipToPixel(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + (dip < 0 ? -0.5f : 0.5f));
	}

	/**
	 * Returns null when the data cannot be decrypted with the key.
	 */
	public static byte[] desDecrypt(byte[] data, String key) {
		return DES.decrypt(data, key);
	}
}
