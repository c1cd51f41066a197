/*
 * Callback that receives the FeeResult when a payment finishes.
 */
package com.torbedor.iReader.pay;

public interface IFeeResult {
	public void onPayResult(FeeResult result);
}
