/*
 * Computes MD5 digests of strings, byte arrays and file contents, as raw bytes or lowercase hex,
 * and turns hex strings back into bytes. The string and array overloads share getString for hex
 * output, and getByte reverses that format.
 */
package com.seldato.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Returns an empty string for null input or when MD5 is unavailable; str.getBytes uses the
	 * platform default charset, so non-ASCII text can hash differently across platforms.
	 */
	public static String getMD5(String str) {
		if(str == null) {
			return "";
		}
		
		String strMD5 = "";
		
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			return strMD5;
		}
		md5.update(str.getBytes());
		byte[] bytMD5 = md5.digest();
		
		strMD5 = getString(bytMD5);
		
		return strMD5;
	}
	
	/**
	 * Unlike the string overload, null input gives null here, but a missing algorithm still gives
	 * an empty string.
	 */
	public static String getMD5(byte[] bytes) {
		if(bytes == null) {
			return null;
		}
		
		String strMD5 = "";
		
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			return strMD5;
		}
		md5.update(bytes);
		byte[] bytMD5 = md5.digest();
		
		strMD5 = getString(bytMD5);
		
		return strMD5;
	}
	
	public static byte[] getMD5Bytes(String str) {
		if(str == null) {
			return null;
		}
		
		byte[] bytMD5 = null;
		
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			return bytMD5;
		}
		md5.update(str.getBytes());
		bytMD5 = md5.digest();
		
		return bytMD5;
	}
	
	public static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// %02x pads each byte to two lowercase hex digits and prints negatives unsigned, so
			// 0x0a becomes "0a", -1 becomes "ff", and a 16-byte digest gives 32 characters.
			sb.append(String.format("%02x", b[i]));
		}
		return sb.toString();
	}
	
	/**
	 * Reads the file in 1024-byte chunks; if the file is missing or unreadable or the algorithm is
	 * unavailable, it prints the stack trace and returns null, and the finally block closes any
	 * opened stream.
	 */
	public static byte[] md5(File file) {
    	MessageDigest digest=null;
        FileInputStream in=null;
        byte buffer[]=new byte[1024];
        int len;
        try {
            digest=MessageDigest.getInstance("md5");
            in=new FileInputStream(file);
            while ((len=in.read(buffer))>-1) {
                digest.update(buffer, 0, len);
            }
           return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
       return null;
    }
	
    /**
     * Expects an even count of hex digits: "0aff" gives {0x0a, -1}, since BigInteger 255 narrows
     * to -1; with an odd length the last substring throws.
     */
    public static byte[] getByte(String str) {
        StringBuffer buffer = new StringBuffer(str);
        
        byte[] bytes = new byte[buffer.length()/2];
        
        int iIdx = 0;
        for(int i=0; i<buffer.length(); i=i+2) {
            String strByte = buffer.substring(i, i+2);
            BigInteger bi = new BigInteger(strByte,16);
            bytes[iIdx] = bi.byteValue();
            iIdx++;
        }
                    
        return bytes;
    }
}
