/*
 * Minimal sample activity that only constructs an Example from itself after normal creation.
 */
package com.torbedor.ting.samples;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.ting.base.data.Example;

public class BasicTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Example(this);
	}
}
