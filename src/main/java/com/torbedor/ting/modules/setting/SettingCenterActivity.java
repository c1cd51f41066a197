/*
 * Shows the settings screen, where each row is a SettingItemView: switch rows mirror a flag kept
 * by PlayerBehavior, and rows without a switch open another screen or run an action. onCreate
 * builds the rows, then loads every switch from its stored value, then attaches the click
 * handlers. A tap on a switch row flips the stored flag, logs a BEvent with tag "on" or "off", and
 * redraws the switch. The cache row shows the ProxyCache size, computed through ThreadService and
 * posted back to the UI thread, and recomputed after each clear. onStart refreshes the download
 * directory text each time the screen becomes visible.
 */
package com.torbedor.ting.modules.setting;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.maingui.AboutActivity;
import com.torbedor.ting.modules.media.proxy.ProxyCache;
import com.torbedor.tingreader.R;

import java.util.HashMap;

/**
 * 设置中心
 */
public class SettingCenterActivity extends TingActivityBase {

    private HeadToolbar mHeadToolbar;

    private SettingItemView mShowNotfication;

    private SettingItemView mAutoPlay;

    private SettingItemView mAutoExit;

    private SettingItemView mFlowProtection;

    private SettingItemView mPlayQaulity;

    private SettingItemView mAutoDownload;

    /**
     * Download location row; its description is set in onStart, not in initViews, so it shows the
     * current directory even after returning from the picker screen.
     */
    private SettingItemView mDownloadDir;

    /**
     * Cache row; its right-hand text holds the formatted cache size written by updateCacheSizeTip.
     */
    private SettingItemView mClearTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before initData sets their switches and before initListeners attaches
        // handlers; initData passes isUser false, so loading the stored flags saves nothing and
        // logs no event.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.setting_center_view);

        mHeadToolbar = (HeadToolbar) findViewById(R.id.settingHeadToolbar);
        mHeadToolbar.setTitle("设置中心");

        mShowNotfication = (SettingItemView) findViewById(R.id.setShowNotification);
        mShowNotfication.setTitle("通知栏播放");
        mShowNotfication.setContent("在下拉通知栏中显示快捷播放控制");

        mAutoPlay = (SettingItemView) findViewById(R.id.setAutoPlay);
        mAutoPlay.setTitle("连续播放");
        mAutoPlay.setContent("非wifi下，如果开启流量保护，播放下集弹出提示");

        mAutoExit = (SettingItemView) findViewById(R.id.setAutoExit);
        mAutoExit.setTitle("自动退出");
        mAutoExit.setContent("定时或定集播放结束后，自动退出应用");

        mFlowProtection = (SettingItemView) findViewById(R.id.setFlowProtection);
        mFlowProtection.setTitle("流量保护");
        mFlowProtection.setContent("没有连接wifi时，下载和播放前会弹出提示");

        mPlayQaulity = (SettingItemView) findViewById(R.id.setPlayQuality);
        mPlayQaulity.setTitle("播放品质选择");
        mPlayQaulity.setContent("不同联网方式下，播放不同音质内容");
        // Rows that lead to another screen hide the switch, and hideSwitcher also makes the link
        // arrow visible.
        mPlayQaulity.hideSwitcher();

        mAutoDownload = (SettingItemView) findViewById(R.id.setAutoDownload);
        mAutoDownload.setTitle("自动续传");
        mAutoDownload.setContent("在Wifi连接恢复时，自动继续未完成的下载任务");

        mDownloadDir = (SettingItemView) findViewById(R.id.setDownloadDir);
        mDownloadDir.setTitle("下载位置");
        mDownloadDir.hideSwitcher();

        mClearTemp = (SettingItemView) findViewById(R.id.setClearTemp);
        mClearTemp.setTitle("清除缓存");
        mClearTemp.setContent("清除存储在本地缓存中的数据");
        mClearTemp.hideSwitcher();
        // hideLink has to come after hideSwitcher, because hideSwitcher turns the link on; the
        // cache row ends with neither switch nor arrow, only the size text.
        mClearTemp.hideLink();
        // The about row is kept only as a local, since nothing else touches it once its click
        // handler is set.
        SettingItemView about = (SettingItemView) findViewById(R.id.setAbout);
        about.setTitle("关于");
        about.setContent("版本、升级和客服等信息");
        about.hideSwitcher();
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BEvent.event("sd_set_about");
                AppModule.navigateToActivity(AboutActivity.class);
            }
        });

        // Starts the cache size lookup at once; the text appears later, when the result is posted
        // back.
        updateCacheSizeTip();
    }

    /**
     * Reads the cache size through ThreadService.runOnAnyThread, formats it with
     * FileUtils.longToMediaString, and posts the string with runOnUiThread, since Android views
     * may only be changed on the UI thread. Called on create and after each cache clear.
     */
    private void updateCacheSizeTip() {
        ThreadService.runOnAnyThread(new Runnable() {
            @Override
            public void run() {
                final String sizeStr = FileUtils.longToMediaString(ProxyCache.getCacheSize());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mClearTemp.setRightText(sizeStr);
                    }
                });
            }
        });
    }

    /**
     * Loads each switch from its stored flag without changing it; isUser false skips both the
     * write and the analytics event.
     */
    private void initData() {
        switchingAutoPlay(false);
        switchingAutoExit(false);
        switchingFlowProtection(false);
        switchingAutoDownload(false);
        swichingShowNotification(false);
    }

    private void initListeners() {
        mShowNotfication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swichingShowNotification(true);
            }
        });

        mAutoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchingAutoPlay(true);
            }
        });

        mAutoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchingAutoExit(true);
            }
        });

        mFlowProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchingFlowProtection(true);
            }
        });

        mPlayQaulity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play quality has no switch on this screen; its choices are made on a separate
                // screen.
                AppModule.navigateToActivity(SettingPlayQualityActivity.class);
            }
        });

        mAutoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchingAutoDownload(true);
            }
        });

        mDownloadDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity(SettingDownloadDirActivity.class);
                BEvent.event("sd_set_dpos");
            }
        });

        mClearTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BEvent.event("sd_set_clear");
                // The progress dialog is shown before ProxyCache.clear and hidden after it, then a
                // toast confirms and updateCacheSizeTip recomputes the size so the row shows what
                // is left.
                ThreadService.runOnAnyThread(new Runnable() {
                    @Override
                    public void run() {
                        AppModule.showProgressDialog("清理中");
                        ProxyCache.clear();
                        AppModule.hideIndicator();
                        AppModule.showToast("清理完成");
                        updateCacheSizeTip();
                    }
                });
            }
        });
    }

    /**
     * Pattern shared by the five switching methods: read the stored flag; on a user tap invert it,
     * save it and log the event with tag "on" or "off"; finally draw the switch from the result.
     * E.g. stored false and tapped: has becomes true, is saved, the event carries "on", and the
     * switch shows on.
     */
    private void swichingShowNotification(boolean isUser) {
        boolean has = PlayerBehavior.isShowInNotification();
        if (isUser) {
            // Equivalent to has = !has.
            has = !has ? true : false;
            PlayerBehavior.setIsShowInNotificatoin(has);

            HashMap<String, String> mapValue = new HashMap<>();
            mapValue.put("tag", has ? "on" : "off");
            BEvent.event("sd_set_barcont", mapValue);
        }
        mShowNotfication.setChecked(has);
    }

    private void switchingAutoPlay(boolean isUser) {
        boolean hasAutoPlay = PlayerBehavior.isAutoPlayNextChapter();
        if (isUser) {
            hasAutoPlay = !hasAutoPlay ? true : false;
            PlayerBehavior.setIsAutoPlayNextChapter(hasAutoPlay);

            HashMap<String, String> mapValue = new HashMap<>();
            mapValue.put("tag", hasAutoPlay ? "on" : "off");
            BEvent.event("sd_set_contP", mapValue);
        }
        mAutoPlay.setChecked(hasAutoPlay);
    }

    private void switchingAutoExit(boolean isUser) {
        boolean hasAutoExit = PlayerBehavior.isAutoReturn();
        if (isUser) {
            hasAutoExit = !hasAutoExit ? true : false;
            PlayerBehavior.setIsAutoReturn(hasAutoExit);

            HashMap<String, String> mapValue = new HashMap<>();
            mapValue.put("tag", hasAutoExit ? "on" : "off");
            BEvent.event("sd_set_autout", mapValue);
        }
        mAutoExit.setChecked(hasAutoExit);
    }

    private void switchingFlowProtection(boolean isUser) {
        boolean has = PlayerBehavior.isTrafficProtectionEnable();
        if (isUser) {
            has = !has ? true : false;
            PlayerBehavior.setIsTrafficProtectionEnable(has);

            HashMap<String, String> mapValue = new HashMap<>();
            mapValue.put("tag", has ? "on" : "off");
            BEvent.event("sd_set_flow", mapValue);
        }
        mFlowProtection.setChecked(has);
    }

    /**
     * Auto-resume download flag; same read, flip, save, log, draw order as the other switches,
     * logged as sd_set_autres.
     */
    private void switchingAutoDownload(boolean isUser) {
        boolean has = PlayerBehavior.isWifiAutoDownload();
        if (isUser) {
            has = !has ? true : false;
            PlayerBehavior.setIsWifiAutoDownload(has);

            HashMap<String, String> mapValue = new HashMap<>();
            mapValue.put("tag", has ? "on" : "off");
            BEvent.event("sd_set_autres", mapValue);
        }
        mAutoDownload.setChecked(has);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so a directory picked in SettingDownloadDirActivity
        // shows here without rebuilding the activity.
        mDownloadDir.setContent(PlayerBehavior.getDownloadDir());
    }
}
