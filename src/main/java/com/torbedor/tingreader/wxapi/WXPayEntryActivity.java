/*
 * Reuses WXEntryActivity under a second activity class, adding no members.
 */
package com.torbedor.tingreader.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
	
}
