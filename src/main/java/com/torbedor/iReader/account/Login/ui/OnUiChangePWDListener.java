/*
 * Callback that receives the new password entered for a password change.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：修改密码监听
 */
public interface OnUiChangePWDListener {
    
    void onChangePWD(String newPWD);
    
}
