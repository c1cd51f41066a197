/*
 * Shows the licence text from a raw resource with reject and accept buttons: reject exits the app,
 * accept only finishes this screen. The cancelable intent extra decides whether the back key may
 * also dismiss it.
 */
package com.torbedor.ting.modules.maingui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class LicenceActivity extends TingActivityBase {
	private HeadToolbar mHeader;
	private TextView tvLicence;
	private boolean cancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_licence);
		// Defaults to false when the extra is missing, which makes onKeyDown swallow the back key.
		cancelable = getIntent().getBooleanExtra("cancelable", false);
		mHeader = (HeadToolbar) findViewById(R.id.headToolbar);
		mHeader.setTitle("使用协议");

		tvLicence = (TextView) findViewById(R.id.tvLicence);
		InputStream ris = null;
		try {
			Resources resources = this.getResources();
			ris = resources.openRawResource(R.raw.lisence);
			byte[] buffer = new byte[1024];
			int nReaded = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the resource in 1024-byte chunks until read returns -1 at end of stream,
			// holding the whole text in memory before display.
			while ((nReaded = ris.read(buffer)) > 0) {
				bos.write(buffer, 0, nReaded);
			}
			byte[] textRaw = bos.toByteArray();
			// Decodes with the platform default charset.
			String text = new String(textRaw);
			tvLicence.setText(text);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ris != null) {
				try {
					// Errors from close are swallowed.
					ris.close();
				} catch (Exception ex) {
				}
			}
		}

		findViewById(R.id.btnReject).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				AppModule.exitApp();
			}
		});
		findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				LicenceActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (cancelable) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}
}
