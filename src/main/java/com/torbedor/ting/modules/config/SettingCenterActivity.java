/*
 * Settings screen that builds a list of SettingItemView rows, shows each stored on/off preference
 * from SettingPrefs, and gives each row a click listener built with this activity. onCreate sets
 * up the layout first, then reads the stored switch values, then binds listeners. The switch step
 * needs the row fields that layout setup assigns. Each update*Switch method does one of two
 * things: it only mirrors the stored flag into its row, or, when called for a user click, it
 * inverts the flag, saves it, reports an analytics event and then mirrors it. The download-folder
 * row text is refreshed from SettingPrefs every time the screen starts.
 */
package com.torbedor.ting.modules.config;

import android.os.Bundle;

import com.torbedor.iReader.Platform.analytics.event.EventReporter;
import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

import java.util.HashMap;

public class SettingCenterActivity extends TingActivityBase {

    private HeadToolbar headToolbar;
    private SettingItemView showNotificationItem;
    private SettingItemView autoPlayItem;
    /**
     * Package-private, unlike the other rows, so classes in this package can reach it directly.
     */
    SettingItemView clearTempItem;
    private SettingItemView autoExitItem;
    private SettingItemView flowProtectionItem;
    private SettingItemView playQualityItem;
    private SettingItemView autoDownloadItem;
    private SettingItemView downloadDirItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initSwitchStates();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.setting_center_view);
        headToolbar = (HeadToolbar) findViewById(R.id.settingHeadToolbar);
        headToolbar.setTitleText("");

        showNotificationItem = (SettingItemView) findViewById(R.id.setShowNotification);
        showNotificationItem.setTitle("");
        showNotificationItem.setContent("在下拉通知栏中显示快捷播放控制");

        autoPlayItem = (SettingItemView) findViewById(R.id.setAutoPlay);
        autoPlayItem.setTitle("");
        autoPlayItem.setContent("非wifi下，如果开启流量保护，播放下集弹出提示");

        autoExitItem = (SettingItemView) findViewById(R.id.setAutoExit);
        autoExitItem.setTitle("");
        autoExitItem.setContent("定时或定集播放结束后，自动退出应用");

        flowProtectionItem = (SettingItemView) findViewById(R.id.setFlowProtection);
        flowProtectionItem.setTitle("");
        flowProtectionItem.setContent("没有连接wifi时，下载和播放前会弹出提示");

        playQualityItem = (SettingItemView) findViewById(R.id.setPlayQuality);
        playQualityItem.setTitle("");
        playQualityItem.setContent("不同联网方式下，播放不同音质内容");
        // showLinkArrow hides the row's switch image and shows the arrow instead, marking rows
        // that open another screen rather than toggle.
        playQualityItem.showLinkArrow();

        autoDownloadItem = (SettingItemView) findViewById(R.id.setAutoDownload);
        autoDownloadItem.setTitle("");
        autoDownloadItem.setContent("在Wifi连接恢复时，自动继续未完成的下载任务");

        downloadDirItem = (SettingItemView) findViewById(R.id.setDownloadDir);
        downloadDirItem.setTitle("");
        // No description is set here; onStart fills the content with the current download folder.
        downloadDirItem.showLinkArrow();

        clearTempItem = (SettingItemView) findViewById(R.id.setClearTemp);
        clearTempItem.setTitle("");
        clearTempItem.setContent("清除存储在本地缓存中的数据");
        clearTempItem.showLinkArrow();
        // showLinkArrow has already hidden the switch, so this call leaves the row with neither a
        // switch nor an arrow.
        clearTempItem.hideLinkArrow();

        // Kept local because its listener is attached right here and nothing else refers to this
        // row afterwards.
        SettingItemView aboutItem = (SettingItemView) findViewById(R.id.setAbout);
        aboutItem.setTitle("");
        aboutItem.setContent("版本、升级和客服等信息");
        aboutItem.showLinkArrow();
        aboutItem.setOnClickListener(new AboutClickListener(this));

        fetchSettings();
    }


    /**
     * Package-private and final; hands a FetchSettingsTask holding this activity to
     * TaskDispatcher.post instead of doing the work inline.
     */
    final void fetchSettings(){
    	com.torbedor.ting.modules.TaskDispatcher.post(new FetchSettingsTask(this));
    }

    private void initSwitchStates() {
        // Passing false means display only: each row shows its stored value with no toggle, save
        // or event report.
        updateAutoPlaySwitch(false);
        updateAutoExitSwitch(false);
        updateFlowProtectionSwitch(false);
        updateAutoDownloadSwitch(false);
        updateNotificationSwitch(false);
    }

    private void bindListeners() {
        showNotificationItem.setOnClickListener(new NotificationClickListener(this));
        autoPlayItem.setOnClickListener(new AutoPlayClickListener(this));
        autoExitItem.setOnClickListener(new AutoExitClickListener(this));
        flowProtectionItem.setOnClickListener(new FlowProtectionClickListener(this));
        playQualityItem.setOnClickListener(new PlayQualityClickListener(this));
        autoDownloadItem.setOnClickListener(new AutoDownloadClickListener(this));
        downloadDirItem.setOnClickListener(new DownloadDirClickListener(this));

        clearTempItem.setOnClickListener(new ClearTempClickListener(this));
    }

    /**
     * With isUserCliked true the stored flag is flipped before display: a stored true becomes
     * false, is saved, and the event carries tag "off". With false the stored value is only shown.
     */
    private void updateNotificationSwitch(boolean isUserCliked) {
        boolean isChecked = SettingPrefs.isShowNotification();
        if (isUserCliked) {
            // Equivalent to plain negation of the stored value.
            isChecked = !isChecked ? true : false;
            SettingPrefs.setShowNotification(isChecked);
            HashMap<String, String> map = new HashMap<String, String>();
            // Built after saving, so the reported tag matches the new state.
            map.put("tag", isChecked ? "" : "off");
            EventReporter.report("sd_set_barcont", map);
        }
        // Runs on both paths, so the row always ends up matching what SettingPrefs now holds.
        showNotificationItem.setChecked(isChecked);
    }

    private void updateAutoPlaySwitch(boolean isUserCliked) {
        boolean isChecked = SettingPrefs.isAutoPlay();
        if (isUserCliked) {
            isChecked = !isChecked ? true : false;
            SettingPrefs.setAutoPlay(isChecked);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tag", isChecked ? "" : "off");
            EventReporter.report("sd_set_contP", map);
        }

        autoPlayItem.setChecked(isChecked);
    }

    /**
     * Same toggle, save, report and show pattern as the notification switch, but final and
     * package-visible so other classes in this package can trigger it.
     */
    final void updateAutoExitSwitch(boolean isUserCliked) {
        boolean isChecked = SettingPrefs.isAutoExit();
        if (isUserCliked) {
            isChecked = !isChecked ? true : false;
            SettingPrefs.setAutoExit(isChecked);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tag", isChecked ? "" : "off");
            EventReporter.report("sd_set_autout", map);
        }

        autoExitItem.setChecked(isChecked);
    }

    final void updateFlowProtectionSwitch(boolean isUserCliked) {
        boolean isChecked = SettingPrefs.isFlowProtection();
        if (isUserCliked) {
            isChecked = !isChecked ? true : false;
            SettingPrefs.setFlowProtection(isChecked);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tag", isChecked ? "" : "off");
            EventReporter.report("sd_set_flow", map);
        }

        flowProtectionItem.setChecked(isChecked);

    }

    final void updateAutoDownloadSwitch(boolean isUserCliked) {
        boolean isChecked = SettingPrefs.isAutoDownload();
        if (isUserCliked) {
            isChecked = !isChecked ? true : false;
            SettingPrefs.setAutoDownload(isChecked);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tag", isChecked ? "" : "off");
            EventReporter.report("sd_set_autres", map);
        }

        autoDownloadItem.setChecked(isChecked);
    }

    @Override
    protected void onStart() {
        super.onStart();
        downloadDirItem.setContent(SettingPrefs.getDownloadDir());
    }
}
