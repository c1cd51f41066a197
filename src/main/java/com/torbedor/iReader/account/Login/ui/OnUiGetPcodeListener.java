/*
 * One callback carrying the phone number the implementer requests a pcode for.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：获取验证码监听
 */
public interface OnUiGetPcodeListener {
    
    void onGetPcode(String phoneNum);
    
}
