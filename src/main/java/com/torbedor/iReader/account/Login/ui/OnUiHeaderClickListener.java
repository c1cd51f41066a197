/*
 * Reports which side of the header was clicked, as a Position value.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 描述：标题栏点击监听
 */
public interface OnUiHeaderClickListener {
    
    public enum Position {
        left, right
    }
    
    void onClick(Position position);
    
}
