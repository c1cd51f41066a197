/*
 * Builds the side menu panel: it inflates its layout, wires buttons that open web pages or
 * activities and log behaviour events, shows the account's avatar and name, toggles night mode,
 * and shows a red dot on the sign-in button at most once a day. The constructor finds the views,
 * attaches the listeners, registers this view with AccountRepo, and then binds the current data.
 * Later account changes arrive through execute, which refreshes the account info. Night mode and
 * the red-dot day both live in shared storage, PlayerBehavior and SPHelper, and they are read
 * again each time they are needed.
 */
package com.torbedor.ting.modules.slidemenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.util.ImageLoader;
import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.BitmapUtil;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.controls.slidemenu.CustomViewGroup;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.download.DownloadFrameActivity;
import com.torbedor.ting.modules.local.ScanFolderActivity;
import com.torbedor.ting.modules.online.OnlineUserActivity;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.ting.modules.setting.SettingCenterActivity;
import com.torbedor.tingreader.R;

import java.util.HashMap;

public class SlideMenuView extends CustomViewGroup implements Action<EnumAccountChanged> {

    private TextView mNickName;
    private ImageView ivHeadImage;
    private View mRechrage;
    private View mRegistration;
    private View mRenwu;
    private SlideMenuItemView mDownloadManager;
    private SlideMenuItemView mLocal;
    private SlideMenuItemView mSetting;
    private SlideMenuItemView mNightMode;

    //小红点
    private View mCircel;

    private RedCircleClickListener mListener;
    /**
     * Holds the whole-day count since the epoch, as computed in initRedCircleShow, of the day the
     * red dot was last dismissed.
     */
    public static final String KEY_RED_LAST_SHOW = "red_last_show";

    public SlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before initListeners, because the listeners attach to the views it
        // finds. bindData runs last, because it writes to mNightMode and mNickName.
        initViews();
        initListeners();

        // 监听账号变化
        AccountRepo.addAccountChangedHandler(this);
        bindData();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.slide_menu_view, this);
        mCircel = findViewById(R.id.iv_circle);
        mNickName = (TextView) findViewById(R.id.txtUserName);
        ivHeadImage = (ImageView) findViewById(R.id.imageView1);
        mRechrage = findViewById(R.id.btn_recharge);
        mRegistration = findViewById(R.id.btn_registration);
        mRenwu = findViewById(R.id.btn_renwu);

        mDownloadManager = (SlideMenuItemView) findViewById(R.id.btnDownloadManager);
        // The three fixed rows get their text and icon here. mNightMode is set in bindData
        // instead, because its text and icon depend on the current mode.
        mDownloadManager.setText("下载管理");
        mDownloadManager.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.slide_icon_download));

        mLocal = (SlideMenuItemView) findViewById(R.id.btnLocal);
        mLocal.setText("本地导入");
        mLocal.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.slide_icon_local));

        mSetting = (SlideMenuItemView) findViewById(R.id.btnSetting);
        mSetting.setText("设置中心");
        mSetting.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.slide_icon_set));
        mNightMode = (SlideMenuItemView) findViewById(R.id.btnNightMode);

        // Runs after mCircel is found, because it sets that view's visibility.
        initRedCircleShow();
    }

    private void initListeners() {

        mRechrage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity("http://pay.example/zybook3/app/app.php?ca=Recharge.Entry&fromKey=0R1&rc_ref=user&gobackUrl=ca%3DTab");
            }
        });

        mRegistration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity("http://listen.example/app/app.php?ca=Sign.Index");
                // Runs after the page opens. It has an effect only if the dot is still visible.
                ClickRedCircle();
            }
        });
        mRenwu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity("http://listen.example/app/app.php?ca=Task.Index");
            }
        });

        mLocal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ScanFolderActivity.class);
                AppModule.navigateToActivity(intent);

                BEvent.event("sd_local");
            }
        });

        mDownloadManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity(new Intent(getContext(), DownloadFrameActivity.class));
                BEvent.event("sb_dlmanager");
            }
        });
        mSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity(new Intent(getContext(), SettingCenterActivity.class));
                BEvent.event("sd_setting");
            }
        });

        findViewById(R.id.btnPersonalCenter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), OnlineUserActivity.class);
                // The page URL is passed to OnlineUserActivity as the "url" extra, and the event
                // records pos=sb.
                i.putExtra("url", "http://listen.example/app/app.php?ca=User.Index");
                AppModule.navigateToActivity(i);

                HashMap<String, String> mapPair = new HashMap<String, String>();
                mapPair.put("pos", "sb");
                BEvent.event("sb_per", mapPair);
            }
        });

        mNightMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag. The logged event value "on" or "off" reports the new
                // state, not the old one.
                boolean isNightMode = PlayerBehavior.isNightlyMode();
                if (isNightMode) {
                    isNightMode = false;
                } else {
                    isNightMode = true;
                }
                PlayerBehavior.setIsNightlyMode(isNightMode);

                HashMap<String, String> mapValue = new HashMap<String, String>();
                mapValue.put("type", isNightMode ? "on" : "off");
                BEvent.event("sd_night", mapValue);

                // The current activity must be a TingActivityBase for this cast to succeed.
                // Refreshing its brightness applies the new mode at once.
                TingActivityBase act = (TingActivityBase) (AppModule.getCurrentActivity());
                act.refreshScreenBrightness();
                // Re-reads the new mode to swap the row's label and icon, and also refreshes the
                // account info.
                bindData();
            }
        });
    }

    private void bindData() {
        updateAccountInfo();

        boolean isNightMode = PlayerBehavior.isNightlyMode();
        // The row names the mode a click will switch to: while night mode is on, it shows the
        // day-mode label with the sun icon.
        if (isNightMode) {
            mNightMode.setText("日间模式");
            mNightMode.setImageResource(R.drawable.slide_icon_sun);
        } else {
            mNightMode.setText("夜间模式");
            mNightMode.setImageResource(R.drawable.slide_icon_night);
        }
    }

    // 更新用户信息
    public void updateAccountInfo() {
        // The work is posted to the UI thread, so this method can be called from any thread,
        // including the account-change callback.
        ThreadService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Account acct = Account.getInstance();
                // 未登录
                if (!acct.hasToken()) {
                    setHeadImage(null);
                    // 用户名
                    String username = acct.getUserName();
                    if (!TextUtils.isEmpty(username)) {
                        mNickName.setText(username);
                    }
                } else {
                    // 用户昵称
                    mNickName.setText(acct.getNickName());

                    // 用户头像
                    String avatarUrl = acct.getUserAvatar();
                    setHeadImage(avatarUrl);
                }
            }
        });
    }

    /**
     * Shows the default avatar at once, made oval with getOvalBitmap and passed with 4 to
     * getOvalBitmapWithCircle. It then, for a non-empty URL, asks ImageLoader for the remote image
     * or the cached copy at a temp path derived from that URL. The callback posts to the UI thread
     * and falls back to the default when the bitmap is null. A null or empty URL leaves the
     * default in place.
     */
    protected void setHeadImage(String avatarUrl) {
        Resources resources = getResources();
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
        ivHeadImage.setImageBitmap(BitmapUtil.getOvalBitmapWithCircle(BitmapUtil.getOvalBitmap(defaultBitmap), 4));

        if (!TextUtils.isEmpty(avatarUrl)) {
            final String path = PATH.getTempFile(avatarUrl);
            ImageLoader.getInstance().getRemoteImageOrCacheAsync(avatarUrl, path, new com.seldato.util.Action<Bitmap>() {
                @Override
                public void execute(final Bitmap bitmap) {
                    ThreadService.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null) {
                                ivHeadImage.setImageBitmap(BitmapUtil.getOvalBitmapWithCircle(BitmapUtil.getOvalBitmap(defaultBitmap), 4));
                            } else {
                                ivHeadImage.setImageBitmap(BitmapUtil.getOvalBitmapWithCircle(BitmapUtil.getOvalBitmap(bitmap), 4));
                            }
                        }
                    });
                }
            });
        }
    }

    private void initRedCircleShow() {
        long lastShowTime = SPHelper.getInstance().getLong(KEY_RED_LAST_SHOW, 0);
        // Integer division truncates milliseconds to whole days since the epoch in UTC, so any two
        // times within the same UTC day give the same number.
        long currentTime = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        // The dot shows only once the day count has moved past the stored one. The default of 0
        // means a fresh install always shows it. If the stored day is today, for example stored
        // 20000 and current 20000, the difference is 0 and the layout's own visibility is kept.
        if (currentTime - lastShowTime > 0) {
            mCircel.setVisibility(VISIBLE);
        }
    }

    private void ClickRedCircle() {
        // Only the first click while the dot is visible hides it, records the day and notifies the
        // listener. Later clicks do nothing.
        if (mCircel.getVisibility() == VISIBLE) {
            mCircel.setVisibility(GONE);
            long currentTime = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
            // Storing today's day number keeps initRedCircleShow from showing the dot again until
            // a panel is built on a later UTC day.
            SPHelper.getInstance().setLong(KEY_RED_LAST_SHOW, currentTime);
            if (mListener != null) {
                mListener.onClick();
            }
        }
    }

    public void setRedCircleClickListener(RedCircleClickListener listener) {
        // Only one listener is held. A new call replaces it, and null stops notifications.
        mListener = listener;
    }

    /** Paired with the handler added in the constructor. */
    public void onDestroy() {
        AccountRepo.removeAccountChangedHandler(this);
    }

    public interface RedCircleClickListener {
        void onClick();
    }

    @Override
    public void execute(EnumAccountChanged args) {
        updateAccountInfo();
    }
}
