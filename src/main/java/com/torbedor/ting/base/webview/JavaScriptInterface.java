/*
 * Empty common supertype for the bridge classes JavaScript and JavaScriptRecharge.
 */
package com.torbedor.ting.base.webview;

public class JavaScriptInterface {
}
