/*
 * Detects a text file's character encoding through the iReader_common native library, which the
 * static block loads when the class initializes, and maps the numeric result to a Java charset
 * name; further native methods load, save, encode and decode byte buffers.
 */
package com.torbedor.iReader.JNI;

public class Common {
	static {
		System.loadLibrary("iReader_common");
	}
	
	
	//0x00=ASIIC 0x01=GBK 0x02=UTF-16LE 0x03=UTF-8码 0x04=BIG5 0x05=UTF-16BE 
	public static String getTxtEncodeType(String filePathName)
	{
		int charset = GetTxtEncodeType(filePathName);
		// Code 0 and any code outside 1 to 5 leave this default.
		String encode = "ASIIC";
		switch(charset)
		{
			case 1:
				encode = "GBK";
				break;
			case 2:
				encode = "UTF-16LE";
				break;
			case 3:
				encode = "UTF-8";
				break;
			case 4:
				encode = "BIG5";
				break;
			case 5:
				encode = "UTF-16BE";
				break;
		}
		return encode;
	}
	
  	//获取文件编码格式
  	private static native int GetTxtEncodeType(String filePathName);
  	public static native int FileLoadDataCRC(String filePathName,byte[] data, int datalen);
  	public static native int FileSaveDataCRC(String filePathName,byte[] data, int datalen);
  	
  	public static native int DataDecode(byte[] data, int datalen,int keyval);
  	public static native int DataEncode(byte[] data, int datalen,int keyval);
  	
}
