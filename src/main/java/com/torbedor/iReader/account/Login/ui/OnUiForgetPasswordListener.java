/*
 * One no-argument callback; the implementer decides what password recovery starts.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：忘记密码监听
 */
public interface OnUiForgetPasswordListener {
    
    void onClickForget();
    
}
