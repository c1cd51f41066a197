/*
 * Holds the result of a token request. code holds one of the ERR_ constants. On success token
 * holds the bytes and json the raw reply; on failure msg describes the error. code is -1 until a
 * constructor sets it, and -1 matches no constant.
 */
package com.torbedor.ting.modules.authorize;

public class AbkToken {

	public int code = -1;
	public String msg = "";
	public String json = "";
	public byte[] token;
	
	public static final int ERR_OK = 0;
	public static final int ERR_NOT_NET = 1;
	public static final int ERR_NET_CONNECT = 2;
	public static final int ERR_AUTH_DENIED = 3;
	public static final int ERR_DECODE = 4;
	public static final int ERR_SAVE = 5;
	public static final int ERR_JSON = 6;
	public static final int ERR_SERVICE = 7;

	public AbkToken(int code, byte[] token,String json) {
		this.code = code;
		this.token = token;
		this.json = json;
	}
	
	public AbkToken(int code,String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	public AbkToken(int code,String msg,String json) {
		this.code = code;
		this.msg = msg;
		this.json = json;
	}
}
