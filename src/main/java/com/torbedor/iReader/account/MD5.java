/*
 * Static MD5 helpers that hash strings, byte arrays and files, turn digests into lowercase hex,
 * and turn hex back into bytes. For null input, getMD5(String) returns "" while getMD5(byte[]) and
 * getMD5Bytes return null.
 */
package com.torbedor.iReader.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MD5 {
	
	public static String getMD5(String val){
		if (val == null) {
			return "";
		}
		else {
			String s = "";
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");	
			} catch (NoSuchAlgorithmException e) {			
				return s;
			}
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that charset.
			md5.update(val.getBytes());
			byte[] m = md5.digest();
			s = getString(m);
			return s;
		}
	}

	public static String getMD5(byte[] val){
		if (val == null) {
			return null;
		}
		else{
			String s = "";
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {			
				return s;
			}
			md5.update(val);
			byte[] m = md5.digest();
			s = getString(m);
			return s;	
		}
	}
	

	public static byte[] getMD5Bytes(String val){
		if(val!=null){
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {			
				return null;
			}
			md5.update(val.getBytes());
			return md5.digest();
		}
		return null;
	}
	public static String getString(byte[] b){
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i < b.length;i ++){
			// %02x on a Byte prints its unsigned value, so -1 becomes "ff" and 10 becomes "0a". A
			// 16-byte digest therefore gives 32 characters.
			sb.append(String.format("%02x", b[i]));
		}
		return sb.toString();
	}

	public static byte[] md5(File file){
		FileInputStream in = null;
		byte[] digest = null;  
		    try {  
		        // MessageDigest algorithm names are not case-sensitive, so "md5" finds the same
		        // algorithm.
		        MessageDigest md5 = MessageDigest.getInstance("md5");  
		        in = new FileInputStream(file);  
		        byte buffer[] = new byte[1024];  
		        int len;  
		        // read returns -1 at the end of the file, and a read of 0 bytes updates nothing.
		        while ((len = in.read(buffer)) > -1){
		            md5.update(buffer, 0, len);  
		        }
		        // Any caught exception is printed and null is returned. The stream is closed in
		        // finally in every case.
		        digest = md5.digest();  
		    } catch (NoSuchAlgorithmException e) {  
		        e.printStackTrace();  
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally{
		        if(in != null){
		            try {
		                in.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		    return digest;
	}	
	public static byte[] getByte(String b){
		StringBuffer sb=new StringBuffer(b);
		// Expects an even number of hex digits; an odd number makes the last substring call throw.
		// Example: "0aff" gives {10, -1}, because 0xff is 255 and byteValue wraps 255 to -1.
		byte[]by=new byte[sb.length()/2];
		for(int i=0;i<sb.length();i+=2){
			BigInteger big =new BigInteger(sb.substring(i, i+2),16);
			by[i/2]=big.byteValue();	
		}
		return by;
	}
}
