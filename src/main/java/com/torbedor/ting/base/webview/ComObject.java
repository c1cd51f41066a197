/*
 * Plain mutable holder for an action name and its data string.
 */
package com.torbedor.ting.base.webview;

public class ComObject {
    public String action;
    public String data;
}
