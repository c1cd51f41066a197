/*
 * An Exception that carries a second string in its public msg field, alongside the usual message.
 */
package com.torbedor.ting.modules.authorize;

public class AbkException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public String msg;

	public AbkException(String str,String msg) {
		super(str);
		this.msg = msg;
	}

}
