/*
 * Lists the possible payment outcomes that a FeeResult can carry.
 */
package com.torbedor.ting.modules.pay;

public enum FeeStatus {
	None, SUCCESS, CANCEL, ERROR, RECHARGE;
}
