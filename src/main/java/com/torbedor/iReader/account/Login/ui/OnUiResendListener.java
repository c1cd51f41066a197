/*
 * Passes the chosen resend channel, phone or sms, as a SendBy value.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：重新发送验证码监听
 */
public interface OnUiResendListener {
    
    public enum SendBy {
        phone, sms
    }
    
    void onResend(SendBy by);
    
}
