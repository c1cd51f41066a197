/*
 * Screen for picking audio quality separately for Wi-Fi and non-Wi-Fi connections, each shown as a
 * pair of check boxes for high and standard quality. onCreate finds the views, binds a click
 * listener to each option row, and then sets the boxes from SettingPrefs. In each pair exactly one
 * box ends up checked.
 */
package com.torbedor.ting.modules.config;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

public class SettingPlayQualityActivity extends TingActivityBase {

	private HeadToolbar headToolbar;
	private View wifiHighView;
	private View wifiStandardView;
	/**
	 * Package-private, unlike the row views, so classes in this package can set these boxes
	 * directly.
	 */
	CheckBox wifiHighCheck;
	CheckBox wifiStandardCheck;
	
    private View unWifiHighView;
    private View unWifiStandardView;
    CheckBox unWifiHighCheck;
    CheckBox unWifiStandardCheck;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindClicks();
		initChecks();
	}

	private void initViews(){
		setContentView(R.layout.setting_playquality_view);
		headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
		headToolbar.setTitleText("");

		wifiHighView = findViewById(R.id.wifi_quality_h);
		wifiStandardView = findViewById(R.id.wifi_quality_s);
		wifiHighCheck = (CheckBox)findViewById(R.id.cb_wifi_quality_h);
		wifiStandardCheck = (CheckBox)findViewById(R.id.cb_wifi_quality_s);
		
		unWifiHighView = findViewById(R.id.un_wifi_quality_h);
		unWifiStandardView = findViewById(R.id.un_wifi_quality_s);
		unWifiHighCheck = (CheckBox)findViewById(R.id.cb_unwifi_quality_h);
		unWifiStandardCheck = (CheckBox)findViewById(R.id.cb_unwifi_quality_s);
	}
	
	private void bindClicks(){
		// Listeners go on the option rows, not on the boxes, and each is constructed with this
		// activity.
		wifiHighView.setOnClickListener(new WifiHighQualityClickListener(this));
		wifiStandardView.setOnClickListener(new WifiStandardQualityClickListener(this));
		
		unWifiHighView.setOnClickListener(new UnWifiHighQualityClickListener(this));
		unWifiStandardView.setOnClickListener(new UnWifiStandardQualityClickListener(this));
	}

	private void initChecks(){
		// Only reads preferences, so running after bindClicks does not affect the shown state.
		updateWifiQuality();
		updateUnWifiQuality();
	}
	
	private void updateWifiQuality(){
		//1高音质，否则标准音质
		if(SettingPrefs.getWifiPlayQuality()==1){
			wifiHighCheck.setChecked(true);
			wifiStandardCheck.setChecked(false);
		}else{
			wifiHighCheck.setChecked(false);
			wifiStandardCheck.setChecked(true);
		}
	}
	
	private  void updateUnWifiQuality(){
		//1高音质，否则标准音质
		if (SettingPrefs.getUnWifiPlayQuality() == 1) {
			unWifiHighCheck.setChecked(true);
			unWifiStandardCheck.setChecked(false);
		} else {
			unWifiHighCheck.setChecked(false);
			unWifiStandardCheck.setChecked(true);
		}
	}
}
