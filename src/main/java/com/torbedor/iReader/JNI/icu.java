/*
 * Wraps iReader_icu native helpers; getPinYinStr encodes a string as GBK bytes and passes them
 * with their length to a native routine.
 */
package com.torbedor.iReader.JNI;

public class icu {
	static {
		System.loadLibrary("iReader_icu");
	}
	public native static short getCRC(String path);
	public native static int strByteLen(String charset,String path,int len);
	public native static int fixPos(byte[] data, String filepath);
	public native static float getRenderPos(float x, float y, int type);
	
	private native static String getFirstLetter(byte[] bytes, int len);
	public static String getPinYinStr(String chinese)
	{
		String ret = "";
		// Any exception, including one from a null argument, is swallowed and the empty string is
		// returned.
		try {
			byte[] bt = chinese.getBytes("GBK");
			ret = getFirstLetter(bt, bt.length);
		} catch (Exception e) {
		}
		return ret;
	}
}
