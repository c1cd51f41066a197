/*
 * Shows and changes two play-quality preferences, one for Wi-Fi and one for other networks, each
 * with a high (1) and a standard (0) choice. onCreate inflates the layout and looks up the views,
 * then attaches click handlers, then reads the stored values from PlayerBehavior to set the check
 * boxes. The views must be found before either later step touches them. Each click saves the new
 * value through PlayerBehavior and then sets the two check boxes of that group so that one shows
 * as checked.
 */
package com.torbedor.ting.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

/**设置播放音质选择界面*/
public class SettingPlayQualityActivity extends TingActivityBase {

	/**
	 * Each group pairs a clickable row view with the check box that shows its state; this class
	 * only writes the check boxes and never reads them.
	 */
	private View			mWIFIQualityH;
	private View			mWIFIQualityS;
	private CheckBox		mWIFICheckBoxH;
	private CheckBox		mWIFICheckBoxS;

	private View			mUnWIFIQualityH;
	private View			mUnWIFIQualityS;	
	private CheckBox		mUnWIFICheckBoxH;
	private CheckBox		mUnWIFICheckBoxS;

	private HeadToolbar mHeadToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化控件
		initViews();
		initListeners();	
		bindData();
	}

	/**播放品质按钮点击监听（1为高品质，0为标准品质）*/
	private void initListeners() {

		mWIFIQualityH.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The value is saved first, then the boxes are set directly instead of being
				// reloaded from the stored value.
				PlayerBehavior.setWifiPlayQuality(1);

				mWIFICheckBoxH.setChecked(true);
				mWIFICheckBoxS.setChecked(false);
			}
		});
		mWIFIQualityS.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				PlayerBehavior.setWifiPlayQuality(0);

				mWIFICheckBoxH.setChecked(false);
				mWIFICheckBoxS.setChecked(true);
			}
		});	
		mUnWIFIQualityH.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				PlayerBehavior.setUnWifiPlayQuality(1);

				mUnWIFICheckBoxH.setChecked(true);
				mUnWIFICheckBoxS.setChecked(false);
			}
		});
		mUnWIFIQualityS.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				PlayerBehavior.setUnWifiPlayQuality(0);

				mUnWIFICheckBoxH.setChecked(false);
				mUnWIFICheckBoxS.setChecked(true);
			}
		});
	}

	private void bindData() {
		bindWifiPlayQuality();
		bindUnWifiPlayQuality();
	}

	private void bindWifiPlayQuality() {
		int qualily = PlayerBehavior.getWifiPlayQuality();

		// Only 1 selects high; any other stored value, such as 0 or an unexpected 2, shows as
		// standard.
		if (qualily == 1) {	
			mWIFICheckBoxH.setChecked(true);
			mWIFICheckBoxS.setChecked(false);
		}else {
			mWIFICheckBoxH.setChecked(false);
			mWIFICheckBoxS.setChecked(true);
		}
	}

	private void bindUnWifiPlayQuality() {			
		// Same rule as the Wi-Fi group: only 1 checks the high box.
		int qualily = PlayerBehavior.getUnWifiPlayQuality();

		if (qualily == 1) {
			mUnWIFICheckBoxH.setChecked(true);
			mUnWIFICheckBoxS.setChecked(false);
		}else {
			mUnWIFICheckBoxH.setChecked(false);
			mUnWIFICheckBoxS.setChecked(true);
		}
	}

	/**初始化控件*/
	private void initViews() {

		// setContentView must run before any findViewById, or every lookup returns null.
		setContentView(R.layout.setting_playquality_view);

		mHeadToolbar = (HeadToolbar)findViewById(R.id.headToolbar);
		mHeadToolbar.setTitle("播放品质选择");

		mWIFIQualityH = findViewById(R.id.wifi_quality_h);
		mWIFIQualityS = findViewById(R.id.wifi_quality_s);
		mWIFICheckBoxH = (CheckBox)findViewById(R.id.cb_wifi_quality_h);
		mWIFICheckBoxS = (CheckBox)findViewById(R.id.cb_wifi_quality_s);

		mUnWIFIQualityH = findViewById(R.id.un_wifi_quality_h);
		mUnWIFIQualityS = findViewById(R.id.un_wifi_quality_s);
		mUnWIFICheckBoxH = (CheckBox)findViewById(R.id.cb_unwifi_quality_h);
		mUnWIFICheckBoxS = (CheckBox)findViewById(R.id.cb_unwifi_quality_s);
	}	
}
