/*
 * Hosts a single script-enabled WebView that loads a fixed login page, and lets that page open a
 * book's playlist screen through a method exposed to script as player.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;

public class TestActivity extends TingActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Before Android 4.2 the page's script would reach every method of this activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "player");
		}
		webView.loadUrl("http://203.0.113.10:8084/user2.php?utpl=loginphone&ireader=1&usr=sampleuser&reg=7&p1=14031711153019&p2=118002&p3=8031&p4=501603&p5=14");
		
		this.setContentView(webView);
	}
	
	/**
	 * Page script calls this as player.OpenMediaDetail(id). It starts the playlist activity from
	 * the app's current activity, with _id 0 and the given book id. Without the annotation, script
	 * cannot reach the method on Android 4.2 and later.
	 */
	@JavascriptInterface
    public void OpenMediaDetail(String bookId) {
		Intent intent = new Intent(AppModule.getCurrentActivity(), PlayListFrameActivity.class);	
		intent.putExtra("_id", 0);
		intent.putExtra("book_id", bookId);
		AppModule.navigateToActivity(intent);
    }
}
