package com.torbedor.ting.modules.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.tingreader.R;

/**
 * Lets the user pick which storage card holds downloads when both a card path and an external card
 * path exist.
 */
public class SettingDownloadDirActivity extends TingActivityBase {

    private HeadToolbar mHeadToolbar;

    private SettingSdcardItemView mItemView1;

    private SettingSdcardItemView mItemView2;

    private View mTwoLayout;

    private SettingSdCardView mSettingSdCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must come first because the listeners and bindData use the views it looks up.
        initViews();
        initListeners();
        bindData();
    }

    private void initListeners() {
        mItemView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dir = mItemView1.getPath();
                // The stored directory is the card path plus the "/掌阅听书" subfolder, e.g.
                // "/mnt/sdcard" becomes "/mnt/sdcard/掌阅听书".
                PlayerBehavior.setDownloadDir(dir + "/掌阅听书");
                bindSelected();
            }
        });

        mItemView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dir = mItemView2.getPath() + "/掌阅听书";
                // From Android 4.4 on only the app's own folder on the external card can be
                // written, so the choice is kept there.
                if (!TingFilesToolkit.isSysVerLower44()) {
                    dir = PlayerBehavior.getExtCardDownloadDir();
                }
                PlayerBehavior.setDownloadDir(dir);
                bindSelected();
            }
        });
    }

    protected void initViews() {
        setContentView(R.layout.activity_download_dir);
        mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        mHeadToolbar.setTitle("设置下载路径");

        mSettingSdCardView = (SettingSdCardView) findViewById(R.id.settingSdCardView);

        mTwoLayout = findViewById(R.id.ll_two_card_layout);

        mItemView1 = (SettingSdcardItemView) findViewById(R.id.settingSdcardItemView1);
        mItemView2 = (SettingSdcardItemView) findViewById(R.id.settingSdcardItemView2);

    }

    private void bindData() {
        String path1 = TingFilesToolkit.getSdcardPath(this);
        String path2 = TingFilesToolkit.getExtCardPath(this);
        // If path1 is empty, neither branch runs and the screen shows no card.
        if (!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
            // 双卡
            bindTwoCard(path1, path2);
        } else if (TextUtils.isEmpty(path2) && !TextUtils.isEmpty(path1)) {
            // 单卡
            bindOneCard(path1);
        }
    }

    private void bindOneCard(String path) {
        long free = TingFilesToolkit.calcFreeCapacity(path);
        long total = TingFilesToolkit.calcTotalCapacity(path);
        // A total capacity of zero is treated as no card present.
        if (total == 0) {
            // 存在卡可能是0G，如果是0G这卡就不选择了
            AppModule.showToast("存储卡不存在，请检查存储卡");
        } else {
            mSettingSdCardView.setVisibility(View.VISIBLE);
            mSettingSdCardView.bindData(free, total, path);
        }

    }

    private void bindTwoCard(String path1, String path2) {

        long free1 = TingFilesToolkit.calcFreeCapacity(path1);
        long total1 = TingFilesToolkit.calcTotalCapacity(path1);

        long free2 = TingFilesToolkit.calcFreeCapacity(path2);
        long total2 = TingFilesToolkit.calcTotalCapacity(path2);
        // 存在卡可能是0G，如果是0G这卡就不选择了,两个都存在
        if (total1 == 0 || total2 == 0) {
            AppModule.showToast("存储卡不存在，请检查存储卡");
        } else {
            mTwoLayout.setVisibility(View.VISIBLE);
            mItemView1.bindData(0, free1, total1, path1);
            mItemView2.bindData(1, free2, total2, path2);
            // Only the two-card layout has selectable rows. The single-card view shows capacity
            // but offers no choice.
            bindSelected();
        }

    }

    /**
     * 绑定选择列表
     */
    private void bindSelected() {
        // A card is marked when the directory lies under its path (on Android 4.4 and later a choice
        // on the external card is kept in the app's folder there); the match ignores case. If the
        // directory lies under neither card, the current selection marks stay as they are. The
        // external card is tried first, as some devices mount it inside the phone's storage.
        String dir = PlayerBehavior.getDownloadDir().toLowerCase();
        if (dir.startsWith(mItemView2.getPath().toLowerCase() + "/")) {
            mItemView1.selected(false);
            mItemView2.selected(true);
        } else if (dir.startsWith(mItemView1.getPath().toLowerCase() + "/")) {
            mItemView1.selected(true);
            mItemView2.selected(false);
        }
    }
}
