/*
 * Passes the phone number on, so the implementer can act on it again.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：获取验证码失败后点击监听
 */
public interface OnUiGetPcodeFailClickListener {
    
    void onClick(String phoneNum);
    
}
