/*
 * Declares native entry points of the tingReader library; create returns an int handle that the
 * handle-taking methods, such as init, readData, initStream and readStream, receive.
 */
package com.torbedor.iReader.JNI;

public class aac {
	static {
		System.loadLibrary("tingReader");
	}
	public native static int create();
	public native static void delete(int handle);
	public native static void release(int handle);

	public native static int init(int handle,String charset,String data);
	public native static int readData(int handle,byte[] data,int maxlen,int filepos);

	public native static int getAacInfo(String filePath, byte[] info,int len);
	
	public native static int getHeaderLength(byte[] key,int len);
	public native static int getErrType(int ddd);
	
	public native static void setMemTime(String strTimu);
	
	/**
	 * Synchronized on the class, so calls made through this wrapper never run setMemTime
	 * concurrently; direct setMemTime calls are not serialized.
	 */
	public static synchronized void setMemTimeUtil(String strTimu) {
		setMemTime(strTimu);
	}
	
	public native static int initStream(int handle,byte[] dat,int datlen,byte[] file,int filenum);
 
	public native static int readStream(int handle,byte[] data,int maxlen,byte[] ptr,int blocksize,int blocknum);
}
