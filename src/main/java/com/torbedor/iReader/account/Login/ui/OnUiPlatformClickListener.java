/*
 * Callback reporting which login platform the user picked, given as one of the Platform values.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：平台登陆监听
 */
public interface OnUiPlatformClickListener {
    
    public enum Platform {
        qq, sina, torbedor, weixin
    }
    
    void onClick(Platform platform);
    
}
