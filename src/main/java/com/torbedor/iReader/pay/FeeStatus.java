/*
 * Lists the outcomes a payment reports: success or error per channel, cancellation, or none.
 */
package com.torbedor.iReader.pay;

public class FeeStatus {
	public enum Status {
		None,
		CHARGE_ALIPAY_SUCCESS,
		CHARGE_ALIPAY_ERROR, 
		CHARGE_WX_SUCCESS,
		CHARGE_WX_ERROR, 
		CHARGE_SMS_SUCCESS,
		CHARGE_SMS_ERROR, 
		CANCEL
	}
}
