/*
 * Activity whose onCreate only runs the base Activity setup, with no content view set.
 */
package com.torbedor.ting.modules.pay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PayActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
