/*
 * Callback contract for passing an order check's free, login, message and reason values.
 */
package com.torbedor.ting.modules.pay;

public interface OrderRequest {
	public void request(boolean isFree, boolean isLogin, String msg,
			String reason);
}
