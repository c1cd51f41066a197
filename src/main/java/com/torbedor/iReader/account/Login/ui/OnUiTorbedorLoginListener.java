/*
 * Carries the chosen LoginType with the name and password the implementer logs in with.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * 描述：账号登陆监听
 */
public interface OnUiTorbedorLoginListener {
    
    void onLogin(LoginType type, String name, String password);
    
}
