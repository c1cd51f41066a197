/*
 * Exposes the library's HttpUtils_2 under this app's package, adding nothing.
 */
package com.torbedor.ting.base.net.http;

public class HttpUtils_2 extends com.seldato.util.net.http.HttpUtils_2 {

}
