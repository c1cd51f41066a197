/*
 * Runs a login screen whose visible panels depend on one integer status kept in StatusMgr. Clicks
 * from the header, phone, third-party, id-login, change-password and resend views reach listener
 * fields. Those listeners change the status and call refreshView, which switches panel visibility
 * and passes the status to every child view. Network work goes to AccountLoginer, AccountPCoder,
 * AccountPWDChanger and AccountBundler objects created per request. Their callbacks post view
 * updates, store the session id and the code-limit flags, and end the activity through exit. Going
 * back divides the status by ten to reach the parent screen.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.torbedor.iReader.account.AccountBundler;
import com.torbedor.iReader.account.AccountLoginer;
import com.torbedor.iReader.account.AccountPCoder;
import com.torbedor.iReader.account.AccountPWDChanger;
import com.torbedor.iReader.account.AccountRegister;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.IBundingAccountCallback;
import com.torbedor.iReader.account.ILoginAccountCallback;
import com.torbedor.iReader.account.IPassWordChangeCallback;
import com.torbedor.iReader.account.IPcodeGetCallback;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.act.thirdplatform.ThirdPlatformLogin;
import com.torbedor.iReader.act.thirdplatform.ThirdPlatormAuthor;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.http.HTTP;
import com.torbedor.iReader.thirdplatform.ThirdPlatform;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.tingreader.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Its state lives in fields shared by the anonymous listener and callback objects below. Click
 * handlers and account callbacks both read and write those fields, and several callback paths post
 * their view changes through runOnUiThread.
 */
public class LoginActivity extends ActivityBase
{
    /**
     * Extra key used in two places: onCreate reads the caller's payload under it, and exit returns
     * that same payload under it in the success result.
     */
    public static final String INTENT_EXTRAS_NAME = "data";
    /**
     * Visibility the ad image had in the inflated layout. It is captured before the first
     * refreshView so the root screens can restore it after other screens have hidden the ad.
     */
    private int mAdDefVisiable;
    /**
     * 状态管理器
     */
    class StatusMgr
    {
        /**
         * Status codes encode the navigation path in decimal. A child screen is its parent times
         * ten, and the send screens add one after that, so back() reaches the parent by integer
         * division. For example 201 / 10 = 20 and 20 / 10 = 2, while 10001 / 10 = 1000 and 1000 /
         * 10 = 100.
         */
        public static final int STATUS_ROOT                          = 1;
        public static final int STATUS_ROOT_PHONE                    = 2;
        public static final int STATUS_ROOT_PHONE_CODE               = 20;
        /**
         * Password screen shown when a phone login succeeds for a new number. back() gives 20, the
         * phone code-entry screen.
         */
        public static final int STATUS_ROOT_PHONE_PASS               = 200;
        public static final int STATUS_ROOT_PHONE_SEND               = 201;

        /**
         * Reached straight from STATUS_ROOT through the third-party panel's torbedor entry. 10 /
         * 10 = 1, so back() returns to the root.
         */
        public static final int STATUS_ROOT_ZHANGYUEID               = 10;

        public static final int STATUS_ROOT_ZHANGYUEID_FORGET        = 100;
        public static final int STATUS_ROOT_ZHANGYUEID_FORGET_CODE   = 1000; // 找回密码 输入验证码

        /**
         * Entered after a forgotten-password login succeeds with a session id. back() gives 1000,
         * the recovery code-entry screen.
         */
        public static final int STATUS_ROOT_ZHANGYUEID_FORGET_PASS   = 10000;
        public static final int STATUS_ROOT_ZHANGYUEID_FORGET_SEND   = 10001;

        /**
         * Current status. It is zero until onCreate sets STATUS_ROOT.
         */
        private int             mStatus;

        /**
         * Moves to the first child by multiplying by ten, so 1 becomes 10 and 100 becomes 1000. It
         * cannot produce the send codes, which end in one.
         */
        public void forward()
        {
            mStatus = mStatus * 10;
        }

        /**
         * Moves to the parent by integer division, which drops the last decimal digit, so 200 and
         * 201 both become 20. At 2 it would give 0, a status refreshView has no case for.
         * headNavigateLeft calls exit instead of back() at that status.
         */
        public void back()
        {
            mStatus = mStatus / 10;
        }

        public void setStatus(int status)
        {
            mStatus = status;
        }

        public int getStatus()
        {
            return mStatus;
        }
    }

    /**
     * Wrapper around the bundler that is handed to the third-party authorizer. It is replaced on
     * every platform click.
     */
    private ThirdPlatformLogin   mPlatformLogin;
    /**
     * Bundler for the most recent third-party login. It carries the bind and account-change
     * callbacks.
     */
    private AccountBundler       mBundler;
    /**
     * Payload from the launching intent. It is null when the intent or its extras are absent, and
     * it is returned unchanged in the success result.
     */
    private String               mIntentData;
    private ImageView            mViewAd;

    /**
     * Child views looked up once in onCreate. refreshView toggles the visibility of every one of
     * them except the header, and passes the status to all of them.
     */
    private LoginViewHeader      mViewHeader;
    private LoginViewPhone       mViewPhoneLogin;
    private LoginViewThird       mViewThirdLogin;
    private LoginViewTorbedorId  mViewTorbedorLogin;
    private LoginViewChangePassword mViewChangePassword;
    private LoginViewResend      mViewResend;
    /**
     * Status holder. It must exist before any listener fires, because every listener reads or
     * writes the status.
     */
    private StatusMgr            mStatusMgr;
    /**
     * Worker objects created anew for each request. Each field keeps only the most recent
     * instance.
     */
    private AccountLoginer       mLoginer;
    private AccountRegister      mRegister;
    private AccountPWDChanger    mPwdChanger;
    private AccountPCoder        mPCoder;
    /**
     * Daemon timer that drives the SMS countdown. It is cancelled when a new countdown starts,
     * when the countdown runs out and in exit.
     */
    private Timer                mTimer;
    /**
     * Number last submitted through the phone view's get-code action. The resend listener does
     * nothing while this is empty.
     */
    private String               mPhoneNum;
    /**
     * strerrno sets this to whether the last mapped error code was non-zero. tryExitPcode reads it
     * to decide whether to skip the cancel confirmation.
     */
    private boolean              mIsPCodeError;
    /**
     * strerrno raises this for codes 30033 and 30034, and only a successful code send clears it.
     * While it is set, the get-code, retry and resend listeners show the send-limit toast instead
     * of sending.
     */
    private boolean              mIsPcodeLimit;
    /**
     * Session id from a successful login that still needs a password. AccountPWDChanger receives
     * it together with the new password.
     */
    private String               mPcodeSid;
    /**
     * Uptime in milliseconds at which the SMS countdown ends. It is based on
     * SystemClock.uptimeMillis, so changes to the wall clock do not shift it.
     */
    private long                 mPcodeOutTime;

    /**
     * Inflates the layout, wires every listener and shows the root screen, and only then reads the
     * intent. The first frame therefore already matches STATUS_ROOT.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogRoot.debug("tr", "creating login activity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_main);

        mStatusMgr = new StatusMgr();

        mViewAd = (ImageView) findViewById(R.id.account_main_ad);
        mViewHeader = (LoginViewHeader) findViewById(R.id.account_main_header);
        mViewPhoneLogin = (LoginViewPhone) findViewById(R.id.account_main_phonelogin);
        mViewThirdLogin = (LoginViewThird) findViewById(R.id.account_main_thirdlogin);
        mViewTorbedorLogin = (LoginViewTorbedorId) findViewById(R.id.account_main_zhangyueidlogin);
        mViewChangePassword = (LoginViewChangePassword) findViewById(R.id.account_main_changePWD);
        mViewResend = (LoginViewResend) findViewById(R.id.account_main_resend);

        // Every listener is attached before the first refreshView. Events from any panel therefore
        // always find a valid status.
        mViewHeader.setListener(mHeaderClickListener);
        mViewPhoneLogin.setLoginListener(mLoginListener);
        mViewPhoneLogin.setPcodeListener(mGetPcodeListener);
        mViewThirdLogin.setListener(mPlatformClickListener);
        mViewTorbedorLogin.setLoginListener(mLoginListener);
        mViewTorbedorLogin.setForgetPasswordListener(mUiForgetPassword);
        mViewChangePassword.setListener(mChangePWDListener);
        mViewResend.setListener(mResendListener);

        mStatusMgr.setStatus(StatusMgr.STATUS_ROOT);
        // The ad visibility is read after the status is set and before refreshView, because the
        // root case applies it. Read any later, the root case would apply the field's default of
        // 0, which is View.VISIBLE, instead of the layout's value.
        mAdDefVisiable = mViewAd.getVisibility();
        refreshView();

        // The payload is optional. A missing intent or missing extras leaves mIntentData null, and
        // a successful exit then returns a null extra.
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                mIntentData = bundle.getString(INTENT_EXTRAS_NAME);
            }
        }
        
        //记录下时间戳（毫秒数）
        SPHelper.getInstance().setLong("KEY_LOGIN_REMIND_TIME", System.currentTimeMillis());
        //是否从绑定手机页面跳转来
        boolean isBindPhone = getIntent().getBooleanExtra("is_bind2phone", false);
        //非绑定手机页跳转则跳转到绑定手机页
        if (!isBindPhone)
        {
        	alter2BindPhonePage();
        }
    }
    
    private void alter2BindPhonePage()
    {
    }

    /**
     * Marks this activity as current for every returned result, before any check. Only RESULT_OK
     * results whose request code is CONSTANTS.ActivityRequestCode.SINA_WEIBO_AUTH or 11101 go to
     * the shared authorizer. The authorizer then continues through the ThirdPlatformLogin and
     * bundler that platformLogin set up. All other results are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        AppModule.setCurrentActivity(this);

        if (resultCode == RESULT_OK)
        {

            if (requestCode == CONSTANTS.ActivityRequestCode.SINA_WEIBO_AUTH || requestCode == 11101)
            {
                /* 微信、qq、新浪返回结果走这里 */
                ThirdPlatormAuthor.getInstance().authorizeCallBack(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Consumes the back key and sends it through headNavigateLeft, so the hardware back key and
     * the header's left button act the same. At the root that means exit(false); elsewhere it
     * means a step up the status tree. Every other key goes to the base class, and its result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                headNavigateLeft();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Cancels the countdown timer first so no pending tick posts view work to a finishing
     * activity. A result carrying mIntentData is set only on success. On failure no result is set,
     * so the caller receives Android's default RESULT_CANCELED.
     */
    private void exit(boolean success)
    {
        if (mTimer != null)
        {
            mTimer.cancel();
        }

        if (success)
        {
            Intent ret = new Intent();
            ret.putExtra(INTENT_EXTRAS_NAME, mIntentData);
            setResult(RESULT_OK, ret);
        }

        finish();
    }

    /**
     * Handles the login button of the phone and id views. A phone login takes two presses. The
     * first, at status 1 or 2, requests an SMS code and moves to 20; the second, at 20, logs in.
     * The forgotten-password path mirrors this: at 100 a code is requested and the status becomes
     * 1000, and at 1000 the login runs as LoginType.Forget.
     */
    private OnUiTorbedorLoginListener mLoginListener = new OnUiTorbedorLoginListener()
                                                     {
                                                         @Override
                                                         public void onLogin(LoginType type, String name, String password)
                                                         {
                                                             int status = mStatusMgr.getStatus();
                                                             if (type == LoginType.Phone)
                                                             {
                                                                 // A phone login at any status not listed changes
                                                                 // nothing here, but refreshView still runs below.
                                                                 switch (status)
                                                                 {
                                                                     case StatusMgr.STATUS_ROOT_PHONE:
                                                                     case StatusMgr.STATUS_ROOT:
                                                                         // getPcode reads the status before it is updated, so
                                                                         // its forget flag is true at 100 and false at 1 or
                                                                         // 2. The status advances whether or not the send
                                                                         // later succeeds; a failure shows up through
                                                                         // mPcodeGetCallback.
                                                                         getPcode(name);
                                                                         mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_PHONE_CODE);
                                                                         break;
                                                                     case StatusMgr.STATUS_ROOT_PHONE_CODE:
                                                                         torbedorLogin(type, name, password);
                                                                         break;
                                                                     case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET:
                                                                         getPcode(name);
                                                                         mStatusMgr
                                                                                .setStatus(StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE);
                                                                         break;
                                                                     case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE:
                                                                         // The number and code are submitted as a Forget
                                                                         // login. If it succeeds with a session id,
                                                                         // mLoginAccountCallback moves the status to 10000
                                                                         // for the new password.
                                                                         torbedorLogin(LoginType.Forget, name, password);
                                                                         break;
                                                                 }
                                                             }
                                                             else
                                                             {
                                                                 // Logins of any type other than Phone skip the code
                                                                 // step and are submitted at once, whatever the
                                                                 // status.
                                                                 torbedorLogin(type, name, password);
                                                             }

                                                             // Runs on every path so the panels match whatever
                                                             // status was just set.
                                                             refreshView();
                                                         }
                                                     };

    /**
     * Maps third-party panel choices. The three platform entries call platformLogin with their
     * platform id. The torbedor entry only switches to the id-login screen, status 10, with no
     * network call.
     */
    private OnUiPlatformClickListener mPlatformClickListener = new OnUiPlatformClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(Platform platform)
                                                         {
                                                             switch (platform)
                                                             {
                                                                 case weixin:
                                                                     platformLogin(ThirdPlatform.THIRD_ACCOUNT_Weixin);
                                                                     break;
                                                                 case qq:
                                                                     platformLogin(ThirdPlatform.THIRD_ACCOUNT_QQ);
                                                                     break;
                                                                 case sina:
                                                                     platformLogin(ThirdPlatform.THIRD_ACCOUNT_SINA);
                                                                     break;
                                                                 case torbedor:
                                                                     mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_ZHANGYUEID);
                                                                     refreshView();
                                                                     break;
                                                             }
                                                         }
                                                     };

    /**
     * Handles only the left header position, which shares headNavigateLeft with the back key.
     * Other positions are ignored.
     */
    private OnUiHeaderClickListener   mHeaderClickListener = new OnUiHeaderClickListener()
                                                           {
                                                               @Override
                                                               public void onClick(Position position)
                                                               {
                                                                   if (position.equals(Position.left))
                                                                   {
                                                                       headNavigateLeft();
                                                                   }
                                                               }
                                                           };

    /**
     * Fired by the phone view's get-code action. While the send limit is flagged, it toasts and
     * resets the get-code control, and the status stays. Otherwise it moves the code-entry screens
     * to their send screens, 20 to 201 and 1000 to 10001, and stores the number for the resend
     * panel. At any other status the number is still stored and the status stays.
     */
    private OnUiGetPcodeListener      mGetPcodeListener    = new OnUiGetPcodeListener()
                                                           {
                                                               @Override
                                                               public void onGetPcode(String phonenum)
                                                               {
                                                                   if (mIsPcodeLimit)
                                                                   {
                                                                       AppModule.showToast(R.string.login_tip_error_send_limit);
                                                                       mViewPhoneLogin.setGetCode(false, false, "");
                                                                   }
                                                                   else
                                                                   {
                                                                       int status = mStatusMgr.getStatus();
                                                                       if (status == StatusMgr.STATUS_ROOT_PHONE_CODE)
                                                                       {
                                                                           mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_PHONE_SEND);
                                                                       }
                                                                       else if (status == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE)
                                                                       {
                                                                           mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_SEND);
                                                                       }
                                                                       mPhoneNum = phonenum;
                                                                       refreshView();
                                                                   }
                                                               }
                                                           };

    /**
     * Jumps from the id-login screen to status 100, where the phone view takes a number for the
     * recovery code. back() later returns to 10.
     */
    private OnUiForgetPasswordListener mUiForgetPassword    = new OnUiForgetPasswordListener()
                                                           {
                                                               @Override
                                                               public void onClickForget()
                                                               {
                                                                   mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET);
                                                                   refreshView();
                                                               }
                                                           };

    /**
     * Builds a new changer on each submit and passes mPcodeSid. Only mLoginAccountCallback sets
     * that id, and it does so just before switching to a password screen. The result arrives in
     * mPassWordChangeCallback.
     */
    private OnUiChangePWDListener     mChangePWDListener   = new OnUiChangePWDListener()
                                                           {
                                                               @Override
                                                               public void onChangePWD(String password)
                                                               {
                                                                   mPwdChanger = new AccountPWDChanger();
                                                                   mPwdChanger.setPassWordChangeCallback(mPassWordChangeCallback);
                                                                   // 修改密码
                                                                   mPwdChanger.change(mPcodeSid, password);
                                                               }
                                                           };

    /**
     * Retry handler for a failed code request. It sends a phone-type request for the given number
     * only when a network is present and the send limit is not flagged. The forget flag is true at
     * status 1000, so a retry there asks for a recovery code. With no network, the error goes to
     * the phone view; with the limit flagged, it toasts and clears the sending message.
     */
    private OnUiGetPcodeFailClickListener mGetPcodeFailClickListener = new OnUiGetPcodeFailClickListener()
                                                                     {
                                                                         @Override
                                                                         public void onClick(String phoneNum)
                                                                         {
                                                                             // 重新获取验证码
                                                                             if (DeviceInfor.getNetType(LoginActivity.this) != HTTP.NET_TYPE_INVALID && !mIsPcodeLimit)
                                                                             {
                                                                                 // The sending text appears before the request is
                                                                                 // made. mPcodeGetCallback replaces it when the
                                                                                 // request starts and again when it completes.
                                                                                 mViewPhoneLogin.setSendMessage(true, getString(R.string.login_tip_sending));
                                                                                 boolean forgetPwd = mStatusMgr.getStatus() == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE ? true
                                                                                         : false;
                                                                                 mPCoder = new AccountPCoder();
                                                                                 mPCoder.setListener(mPcodeGetCallback);
                                                                                 mPCoder.send(phoneNum, AccountPCoder.SEND_TYPE_PHONE, forgetPwd);
                                                                             }
                                                                             else
                                                                             {
                                                                                 if (mIsPcodeLimit)
                                                                                 {
                                                                                     AppModule.showToast(R.string.login_tip_error_send_limit);
                                                                                     mViewPhoneLogin.setSendMessage(false, "");
                                                                                 }
                                                                                 else
                                                                                 {
                                                                                     mViewPhoneLogin.setErrorMsg(getString(R.string.tip_net_invaild));
                                                                                 }
                                                                             }
                                                                         }
                                                                     };

    /**
     * Handler for the resend panel, which is visible at statuses 201 and 10001. It does nothing
     * until mPhoneNum has been stored. A phone resend needs a network and no send limit; an SMS
     * resend checks only the limit. The forget flag compares against 10001 because that is the
     * status while this panel is showing.
     */
    private OnUiResendListener mResendListener = new OnUiResendListener()
                                               {
                                                   @Override
                                                   public void onResend(SendBy by)
                                                   {
                                                       // 重新获取验证码
                                                       if (!TextUtils.isEmpty(mPhoneNum))
                                                       {
                                                           if (by == SendBy.phone)
                                                           {
                                                               if (DeviceInfor.getNetType(LoginActivity.this) != HTTP.NET_TYPE_INVALID && !mIsPcodeLimit)
                                                               {
                                                                   mViewPhoneLogin.setSendMessage(true, getString(R.string.login_tip_sending));
                                                                   boolean forgetPwd = mStatusMgr.getStatus() == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_SEND ? true
                                                                           : false;
                                                                   mPCoder = new AccountPCoder();
                                                                   mPCoder.setListener(mPcodeGetCallback);
                                                                   mPCoder.send(mPhoneNum,
                                                                           AccountPCoder.SEND_TYPE_PHONE,
                                                                           forgetPwd);

                                                                   // After sending, headNavigateLeft leaves the resend
                                                                   // panel. It resets the get-code control and divides
                                                                   // the status by ten, so 201 returns to 20 and 10001
                                                                   // to 1000, where the phone view takes the code.
                                                                   headNavigateLeft();
                                                               }
                                                               else
                                                               {
                                                                   if (mIsPcodeLimit)
                                                                   {
                                                                       AppModule.showToast(R.string.login_tip_error_send_limit);
                                                                   }
                                                                   else
                                                                   {
                                                                       AppModule.showToast(R.string.tip_net_invaild);
                                                                   }
                                                               }
                                                           }
                                                           else if (by == SendBy.sms)
                                                           {
                                                               if (mIsPcodeLimit)
                                                               {
                                                                   AppModule.showToast(R.string.login_tip_error_send_limit);
                                                               }
                                                               else
                                                               {
                                                                   // The SMS branch makes no network check before
                                                                   // sending. Any failure arrives in mPcodeGetCallback,
                                                                   // with its errno mapped by strerrno.
                                                                   mViewPhoneLogin.setSendMessage(true, getString(R.string.login_tip_sending));
                                                                   boolean forgetPwd = mStatusMgr.getStatus() == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_SEND ? true
                                                                           : false;
                                                                   mPCoder = new AccountPCoder();
                                                                   mPCoder.setListener(mPcodeGetCallback);
                                                                   mPCoder.send(mPhoneNum,
                                                                           AccountPCoder.SEND_TYPE_SMS,
                                                                           forgetPwd);
                                                                   // Leaves the resend panel the same way as the phone
                                                                   // branch above.
                                                                   headNavigateLeft();
                                                               }
                                                           }
                                                       }
                                                   }
                                               };

    /**
     * Receives the result of a third-party bind started by platformLogin. Success ends with
     * RESULT_OK through exit. Failure only toasts, leaving the status and panels as they were.
     */
    private IBundingAccountCallback   mBundingAccountCallback = new IBundingAccountCallback()
                                                           {
                                                               @Override
                                                               public void onBundStart()
                                                               {
                                                                   // The dialog stays up until onBundComplete, which
                                                                   // hides it before acting on either outcome.
                                                                   showProgressDialog(getString(R.string.progressing));
                                                               }

                                                               @Override
                                                               public void onBundComplete(boolean success, int errno)
                                                               {
                                                                   hideProgressDialog();

                                                                   if (success)
                                                                   {
                                                                       exit(true);
                                                                   }
                                                                   else
                                                                   {
                                                                       AppModule.showToast(R.string.authorize_failure);
                                                                   }
                                                               }
                                                           };

    /**
     * Receives the result of torbedorLogin. The status is read once into a final local, so the
     * posted error runnable uses the screen the login came from, even if the status changes before
     * the runnable runs.
     */
    private ILoginAccountCallback     mLoginAccountCallback = new ILoginAccountCallback()
                                                           {
                                                               @Override
                                                               public void onLoginStart()
                                                               {
                                                                   showProgressDialog(getString(R.string.progressing));
                                                               }

                                                               @Override
                                                               public void onLoginComplete(boolean success, final int errno, String pSid,
                                                                       boolean newPhoneNum, boolean merged)
                                                               {
                                                                   // Hidden before any branch, so none of the four
                                                                   // outcomes leaves the progress dialog showing.
                                                                   hideProgressDialog();

                                                                   final int status = mStatusMgr.getStatus();
                                                                   // True only at 1000, the recovery code screen; the
                                                                   // phone code screen is 20.
                                                                   boolean forgetPwd = status == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE ? true
                                                                           : false;

                                                                   // The checks run in order, so a forgotten-password
                                                                   // login takes precedence over the new-number flag. A
                                                                   // success without a session id skips both password
                                                                   // screens and finishes. For example, success at 1000
                                                                   // with an empty pSid falls through to exit(true).
                                                                   if (success && !TextUtils.isEmpty(pSid) && forgetPwd)
                                                                   {
                                                                       // Stored before the status change, so the password
                                                                       // screen already has the id to submit once it
                                                                       // appears.
                                                                       mPcodeSid = pSid;
                                                                       mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_PASS);
                                                                       // 切换到 重设密码
                                                                       runOnUiThread(new Runnable()
                                                                       {
                                                                           @Override
                                                                           public void run()
                                                                           {
                                                                               refreshView();
                                                                           }
                                                                       });
                                                                   }
                                                                   else if (success && !TextUtils.isEmpty(pSid) && newPhoneNum)
                                                                   {
                                                                       // A new phone number gets a password screen at 200.
                                                                       // The stored id lets mChangePWDListener submit the
                                                                       // password.
                                                                       mPcodeSid = pSid;
                                                                       mStatusMgr.setStatus(StatusMgr.STATUS_ROOT_PHONE_PASS);
                                                                       // 切换到 修改密码
                                                                       runOnUiThread(new Runnable()
                                                                       {
                                                                           @Override
                                                                           public void run()
                                                                           {
                                                                               refreshView();
                                                                           }
                                                                       });
                                                                   }
                                                                   else if (success)
                                                                   {
                                                                       // Any other success ends with RESULT_OK and the
                                                                       // intent payload.
                                                                       exit(true);
                                                                   }
                                                                   else
                                                                   {
                                                                       // Failure keeps the current status and only shows an
                                                                       // error message.
                                                                       runOnUiThread(new Runnable()
                                                                       {
                                                                           public void run()
                                                                           {
                                                                               // Only the TorbedorId screen (10) shows the error on
                                                                               // its own view; every other status uses the phone
                                                                               // view. strerrno also updates mIsPcodeLimit and
                                                                               // mIsPCodeError as a side effect.
                                                                               boolean isZydLogin = status == StatusMgr.STATUS_ROOT_ZHANGYUEID;
                                                                               if (isZydLogin)
                                                                               {
                                                                                   mViewTorbedorLogin
                                                                                           .setErrorMsg(strerrno(errno));
                                                                               }
                                                                               else
                                                                               {
                                                                                   mViewPhoneLogin
                                                                                           .setErrorMsg(strerrno(errno));
                                                                               }
                                                                           }
                                                                       });
                                                                   }
                                                               }
                                                           };

    /**
     * Consulted before the logged-in account is replaced. It returns true at once when there is no
     * previous user or the name is unchanged. Otherwise it shows a switch-account dialog and
     * returns the user's answer. The loginer and the bundler share this one object, so its fields
     * are reused across requests.
     */
    private IAccountChangeCallback    mAccountChangeCallback = new IAccountChangeCallback()
                                                           {
                                                               // Last answer from the dialog. The click listener
                                                               // writes it, and the waiting thread reads it after
                                                               // its wait returns.
                                                               private boolean mConfim;
                                                               // Monitor that the asking thread waits on and that
                                                               // both dialog listeners notify.
                                                               private Object mWaitLocker = new Object();
                                                               @Override
                                                               public boolean onBeforeAccountChange(String oldUserName, String newUserName)
                                                               {
                                                                   boolean ret = true;

                                                                   // Examples: an empty or null old name returns true;
                                                                   // old "a" with new "a" returns true; old "a" with
                                                                   // new "b" asks the user.
                                                                   if (!TextUtils.isEmpty(oldUserName) && !oldUserName.equals(newUserName))
                                                                   {

                                                                       String msg = getString(R.string.login_msg_switch_account);
                                                                       msg = String.format(msg, newUserName);
                                                                       // The first listener confirms and the second
                                                                       // declines. Only the declining path also hides the
                                                                       // progress dialog.
                                                                       showMessageBox(getString(R.string.login_switch_account), msg, new View.OnClickListener()
                                                                       {
                                                                           @Override
                                                                           public void onClick(View v)
                                                                           {
                                                                               mConfim = true;
                                                                               synchronized (mWaitLocker)
                                                                               {
                                                                                   mWaitLocker.notifyAll();
                                                                               }
                                                                           }
                                                                       }, new View.OnClickListener()
                                                                       {
                                                                           @Override
                                                                           public void onClick(View v)
                                                                           {
                                                                               hideProgressDialog();
                                                                               mConfim = false;
                                                                               synchronized (mWaitLocker)
                                                                               {
                                                                                   mWaitLocker.notifyAll();
                                                                               }
                                                                           }
                                                                       }, false);

                                                                       // Blocks the calling thread on mWaitLocker until
                                                                       // either listener calls notifyAll. The answer is
                                                                       // whatever mConfim holds when the wait returns.
                                                                       synchronized (mWaitLocker)
                                                                       {
                                                                           // The wait ends only through a listener's notifyAll,
                                                                           // so this method relies on being called from a
                                                                           // thread other than the one that runs those click
                                                                           // listeners. An interrupt is printed and ends the
                                                                           // wait, and the method then returns whatever mConfim
                                                                           // last held.
                                                                           try
                                                                           {
                                                                               mWaitLocker.wait();
                                                                           }
                                                                           catch (InterruptedException e)
                                                                           {
                                                                               e.printStackTrace();
                                                                           }
                                                                       }
                                                                       // mConfim is a field of this callback object. The
                                                                       // confirm listener sets it to true and the cancel
                                                                       // listener sets it to false.
                                                                       ret = mConfim;
                                                                   }

                                                                   return ret;
                                                               }

                                                               @Override
                                                               public boolean onAfterAccountChange(String oldUserName, String newUserName)
                                                               {
                                                                   return false;
                                                               }

                                                           };

    /**
     * Receives the result of the password change. Success ends with RESULT_OK. Failure only hides
     * the progress dialog, stays on the password screen and shows no message.
     */
    private IPassWordChangeCallback   mPassWordChangeCallback = new IPassWordChangeCallback()
                                                           {
                                                               @Override
                                                               public void onStart()
                                                               {
                                                                   showProgressDialog(getString(R.string.progressing));
                                                               }

                                                               @Override
                                                               public void onComplete(boolean success, int errno)
                                                               {
                                                                   hideProgressDialog();
                                                                   if (success)
                                                                   {
                                                                       // 修改成功
                                                                       exit(true);
                                                                   }
                                                               }
                                                           };

    /**
     * Shared by every code request: getPcode, the retry listener and the resend listener. Both
     * start and completion post their view changes to the UI thread. The error text always comes
     * from strerrno, which also updates both error flags and returns null when errno is 0.
     */
    private IPcodeGetCallback         mPcodeGetCallback    = new IPcodeGetCallback()
                                                           {
                                                               @Override
                                                               public void onStart()
                                                               {
                                                                   runOnUiThread(new Runnable()
                                                                   {
                                                                       @Override
                                                                       public void run()
                                                                       {
                                                                           mViewPhoneLogin.setSendMessage(true,
                                                                                   getString(R.string.login_tip_phone_pcode_sending));
                                                                       }
                                                                   });
                                                               }

                                                               @Override
                                                               public void onComplete(final boolean
                                                                       success, final int errno, final int sendType, final int
                                                                       interval)
                                                               {
                                                                   runOnUiThread(new Runnable()
                                                                   {
                                                                       @Override
                                                                       public void run()
                                                                       {
                                                                           // strerrno runs before the success check, so a limit
                                                                           // code sets mIsPcodeLimit before the success branch
                                                                           // can clear it. A failed send also marks
                                                                           // mIsPCodeError, so a later back press skips the
                                                                           // confirmation.
                                                                           mViewPhoneLogin.setErrorMsg(strerrno(errno));
                                                                           if (!success)
                                                                           {
                                                                               // 走重新获取
                                                                               mViewPhoneLogin.setGetCode(true, true,
                                                                                       getString(R.string.login_tip_phone_getpcode_fail));
                                                                               mViewPhoneLogin.setSendMessage(false, "");
                                                                           }
                                                                           else
                                                                           {
                                                                               // success
                                                                               mIsPcodeLimit = false;
                                                                               mViewPhoneLogin
                                                                                       .setSendMessage(
                                                                                               true,
                                                                                               getString(R.string
                                                                                                       .login_tip_phone_sendpcode_msg));
                                                                           }
                                                                       }
                                                                   });

                                                                   // Only sends whose type is not SEND_TYPE_PHONE, such
                                                                   // as the SMS sends from getPcode, start a countdown.
                                                                   // Phone-type sends leave the get-code control as it
                                                                   // was set above.
                                                                   if (sendType != AccountPCoder.SEND_TYPE_PHONE)
                                                                   {
                                                                       // Example: an interval of 60 at uptime 100000 gives
                                                                       // an end time of 160000. The first tick runs with no
                                                                       // delay and shows about 60 seconds.
                                                                       mPcodeOutTime = SystemClock.uptimeMillis() + interval * 1000;
                                                                       // An earlier countdown is cancelled so it stops
                                                                       // updating the control before the new timer starts.
                                                                       if (mTimer != null)
                                                                       {
                                                                           mTimer.cancel();
                                                                       }
                                                                       // A daemon timer, so it does not keep the process
                                                                       // alive. It ticks every 1000 ms, and each tick posts
                                                                       // to the UI thread because views may only be changed
                                                                       // there.
                                                                       mTimer = new Timer(true);
                                                                       mTimer.schedule(new TimerTask()
                                                                       {
                                                                           @Override
                                                                           public void run()
                                                                           {
                                                                               runOnUiThread(new Runnable()
                                                                               {
                                                                                   @Override
                                                                                   public void run()
                                                                                   {
                                                                                       long outtime = mPcodeOutTime
                                                                                               - SystemClock
                                                                                                       .uptimeMillis();
                                                                                       // With under one second left, the control gets the
                                                                                       // same failure-state call used after a failed send,
                                                                                       // and the timer stops. Otherwise the remaining whole
                                                                                       // seconds fill the wait text by integer division;
                                                                                       // for example, 4500 ms left shows 4.
                                                                                       if (outtime < 1000)
                                                                                       {
                                                                                           mViewPhoneLogin.setGetCode(
                                                                                                           true, true,
                                                                                                           getString(R.string.login_tip_phone_getpcode_fail));
                                                                                           mTimer.cancel();
                                                                                       }
                                                                                       else
                                                                                       {
                                                                                           String text = getString(R.string.login_tip_phone_getpcode_sms_wait);
                                                                                           text = String.format(text,
                                                                                                   outtime / 1000);

                                                                                           mViewPhoneLogin.setGetCode(
                                                                                                   true, false, text);
                                                                                       }
                                                                                   }
                                                                               });
                                                                           }
                                                                       }, 0, 1000);
                                                                   }

                                                               }
                                                           };

    /**
     * Maps each status to its back action. The root screens leave with exit(false), the code
     * screens go through tryExitPcode, the id, forget and password screens step to their parent,
     * and the send screens reset the get-code control before stepping back. Statuses without a
     * case, such as 0, do nothing.
     */
    private void headNavigateLeft()
    {
        int curStaus = mStatusMgr.getStatus();
        switch (curStaus)
        {
            case StatusMgr.STATUS_ROOT:
            case StatusMgr.STATUS_ROOT_PHONE:
                exit(false);
                break;

            case StatusMgr.STATUS_ROOT_PHONE_CODE:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE:
                tryExitPcode();
                break;

            case StatusMgr.STATUS_ROOT_ZHANGYUEID:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET:
            case StatusMgr.STATUS_ROOT_PHONE_PASS:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_PASS:
                // Parent by integer division: 10 goes to 1, 100 to 10, 200 to 20 and 10000 to
                // 1000.
                mStatusMgr.back();
                refreshView();
                break;

            case StatusMgr.STATUS_ROOT_PHONE_SEND:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_SEND:
                // 发送消息 界面
                mViewPhoneLogin.setGetCode(true, true, getString(R.string.login_tip_phone_getpcode_fail));
                // 201 / 10 = 20 and 10001 / 10 = 1000, back to the code-entry screen. The get-code
                // control is put in its failure state just before.
                mStatusMgr.back();
                refreshView();
                break;

        }
    }

    /**
     * Requests an SMS code for the number. isForget is true at 100 or 1000 and false at 1 or 2,
     * and it is passed as the third argument to send. The get-code control shows the progress text
     * until mPcodeGetCallback reports back.
     */
    private void getPcode(String phonenum)
    {
        boolean isForget = mStatusMgr.getStatus() == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE
                || mStatusMgr.getStatus() == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET;
        mViewPhoneLogin.setGetCode(true, false, getString(R.string.progressing));
        mPCoder = new AccountPCoder();
        mPCoder.setListener(mPcodeGetCallback);
        mPCoder.send(phonenum, AccountPCoder.SEND_TYPE_SMS, isForget);
    }

    /**
     * Leaves a code-entry screen. If the last mapped errno was non-zero, it steps back at once
     * without asking, so 20 goes to 2 and 1000 to 100. Otherwise it asks for confirmation first.
     */
    private void tryExitPcode()
    {
        if (mIsPCodeError)
        {
            mStatusMgr.back();
            refreshView();
            return;
        }

        // 显示提示
        String title = getString(R.string.login_dlg_title_tip_login_cancel);
        String msg = getString(R.string.login_dlg_message_tip_login_cancel);
        // The first listener only hides the progress dialog and keeps the status. The second steps
        // back to the parent screen. Dismissing the dialog in any way also hides the progress
        // dialog.
        TingMessageBox dlg = buildMessageBox(title, msg, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideProgressDialog();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mStatusMgr.back();
                refreshView();
            }
        });

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                hideProgressDialog();
            }
        });

        // Button labels come from the alert_btn_tip_exit_pcode array and are applied before show.
        dlg.setButtonsText(getResources().getStringArray(R.array.alert_btn_tip_exit_pcode));
        dlg.show();
    }

    /**
     * Each click builds a new bundler with the bind and account-change callbacks, and a new
     * ThirdPlatformLogin around it. It then calls init with the platform id and tryAuthor on the
     * same singleton, in that order. Platforms that answer through an activity result come back in
     * onActivityResult.
     */
    private void platformLogin(String thirdPlatId)
    {
        mBundler = new AccountBundler();
        mBundler.setBundingCallback(mBundingAccountCallback);
        mBundler.setAccountChangeCallback(mAccountChangeCallback);

        mPlatformLogin = new ThirdPlatformLogin(mBundler);

        ThirdPlatormAuthor.getInstance().init(thirdPlatId);
        ThirdPlatormAuthor.getInstance().tryAuthor(mPlatformLogin);
    }

    /**
     * Starts a login with a new AccountLoginer. Progress and outcome arrive in
     * mLoginAccountCallback, and account-switch questions in mAccountChangeCallback.
     */
    private void torbedorLogin(LoginType type, String name, String password)
    {
        mLoginer = new AccountLoginer();
        mLoginer.setAccountLoginCallback(mLoginAccountCallback);
        mLoginer.setAccountChangeCallback(mAccountChangeCallback);
        mLoginer.login(type, name, password);
    }

    /**
     * Applies the visibility table for the current status, then passes that status to each child
     * view. The root screens show both the phone and third-party panels and restore the ad; every
     * other status with a case hides the ad. A status with no case, such as 0, leaves visibility
     * unchanged but still refreshes the children.
     */
    private void refreshView()
    {
        int staus = mStatusMgr.getStatus();
        switch (staus)
        {
            case StatusMgr.STATUS_ROOT:
            case StatusMgr.STATUS_ROOT_PHONE:
                mViewChangePassword.setVisibility(View.GONE);
                mViewTorbedorLogin.setVisibility(View.GONE);
                mViewPhoneLogin.setVisibility(View.VISIBLE);
                mViewThirdLogin.setVisibility(View.VISIBLE);
                mViewResend.setVisibility(View.GONE);
                mViewAd.setVisibility(mAdDefVisiable);
                break;
            case StatusMgr.STATUS_ROOT_PHONE_CODE:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE:
                mViewChangePassword.setVisibility(View.GONE);
                mViewTorbedorLogin.setVisibility(View.GONE);
                mViewPhoneLogin.setVisibility(View.VISIBLE);
                mViewThirdLogin.setVisibility(View.GONE);
                mViewResend.setVisibility(View.GONE);
                mViewAd.setVisibility(View.GONE);
                break;
            // Same panel set as the code screens. The phone panel takes the number for the
            // recovery code here.
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET:
                mViewChangePassword.setVisibility(View.GONE);
                mViewTorbedorLogin.setVisibility(View.GONE);
                mViewPhoneLogin.setVisibility(View.VISIBLE);
                mViewThirdLogin.setVisibility(View.GONE);
                mViewResend.setVisibility(View.GONE);
                mViewAd.setVisibility(View.GONE);
                break;
            case StatusMgr.STATUS_ROOT_ZHANGYUEID:
                mViewChangePassword.setVisibility(View.GONE);
                mViewTorbedorLogin.setVisibility(View.VISIBLE);
                mViewPhoneLogin.setVisibility(View.GONE);
                mViewThirdLogin.setVisibility(View.GONE);
                mViewResend.setVisibility(View.GONE);
                mViewAd.setVisibility(View.GONE);
                break;
            case StatusMgr.STATUS_ROOT_PHONE_PASS:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_PASS:
                mViewChangePassword.setVisibility(View.VISIBLE);
                mViewTorbedorLogin.setVisibility(View.GONE);
                mViewPhoneLogin.setVisibility(View.GONE);
                mViewThirdLogin.setVisibility(View.GONE);
                mViewResend.setVisibility(View.GONE);
                mViewAd.setVisibility(View.GONE);
                break;
            case StatusMgr.STATUS_ROOT_PHONE_SEND:
            case StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_SEND:
                // The keyboard is hidden before the resend panel shows, but only when the input
                // method is active and a view has focus, because the focused view supplies the
                // window token.
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMgr.isActive())
                {
                    if (getCurrentFocus() != null)
                    {
                        inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                mViewChangePassword.setVisibility(View.GONE);
                mViewTorbedorLogin.setVisibility(View.GONE);
                mViewPhoneLogin.setVisibility(View.GONE);
                mViewThirdLogin.setVisibility(View.GONE);
                mViewResend.setVisibility(View.VISIBLE);
                mViewAd.setVisibility(View.GONE);
                break;
        }

        // The children get the raw status whether or not the switch above had a case for it. A new
        // status code must be added to that switch to change any visibility.
        mViewHeader.refreshView(staus);
        mViewChangePassword.refreshView(staus);
        mViewPhoneLogin.refreshView(staus);
        mViewThirdLogin.refreshView(staus);
        mViewTorbedorLogin.refreshView(staus);
        mViewResend.refreshView(staus);
    }

    /**
     * Maps a login or code-send errno to a message and, as a side effect, updates both error
     * flags. 0 returns null and clears mIsPCodeError. Any other value, known or not, sets that
     * flag, and unknown codes return null. 30033 and 30034 also raise mIsPcodeLimit. Example:
     * 30034 returns its message and leaves both flags true.
     */
    private String strerrno(int errno)
    {
        boolean error = true;
        String str = null;
        switch (errno)
        {
            case 0:
                str = null;
                error = false;
                break;
            case -1:
                str = getString(R.string.tip_net_invaild);
                break;
            case 30000:
                str = getString(R.string.login_errno_30000);
                break;
            case 30001:
                // 30001 has two messages: one for the recovery code screen at 1000 and one for
                // every other status. The status is read when strerrno runs, which for posted
                // runnables means when they execute.
                if (mStatusMgr.getStatus() == StatusMgr.STATUS_ROOT_ZHANGYUEID_FORGET_CODE)
                {
                    // 找回码 PCODE
                    str = getString(R.string.login_errno_30001);
                }
                else
                {
                    str = getString(R.string.login_errno_30001_1);
                }
                break;
            case 30002:
                str = getString(R.string.login_errno_30002);
                break;
            case 30003:
                str = getString(R.string.login_errno_30003);
                break;
            case 30004:
                str = getString(R.string.login_errno_30004);
                break;
            case 30005:
                str = getString(R.string.login_errno_30005);
                break;
            case 30006:
                str = getString(R.string.login_errno_30006);
                break;
            case 30007:
                str = getString(R.string.login_errno_30007);
                break;
            case 30008:
                str = getString(R.string.login_errno_30008);
                break;
            case 30020:
                str = getString(R.string.login_errno_30020);
                break;
            case 30021:
                str = getString(R.string.login_errno_30021);
                break;
            case 30022:
                str = getString(R.string.login_errno_30022);
                break;
            case 30023:
                str = getString(R.string.login_errno_30023);
                break;
            case 30030:
                str = getString(R.string.login_errno_30030);
                break;
            case 30031:
                str = getString(R.string.login_errno_30031);
                break;
            case 30032:
                str = getString(R.string.login_errno_30032);
                break;
            case 30033:
                mIsPcodeLimit = true;
                str = getString(R.string.login_errno_30033);
                break;
            case 30034:
                mIsPcodeLimit = true;
                str = getString(R.string.login_errno_30034);
                break;
            case 30035:
                str = getString(R.string.login_errno_30035);
                break;
            case 30040:
                str = getString(R.string.login_errno_30040);
                break;
            case 30041:
                str = getString(R.string.login_errno_30041);
                break;
            case 30042:
                str = getString(R.string.login_errno_30042);
                break;
            case 30043:
                str = getString(R.string.login_errno_30043);
                break;
            case 30044:
                str = getString(R.string.login_errno_30044);
                break;
            case 30045:
                str = getString(R.string.login_errno_30045);
                break;
            case 30046:
                str = getString(R.string.login_errno_30046);
                break;
            case 30047:
                str = getString(R.string.login_errno_30047);
                break;
            default:
                break;
        }
        // Set for every non-zero errno, including -1, which maps to the no-network message.
        if (error)
        {
            mIsPCodeError = true;
        }
        else
        {
            mIsPCodeError = false;
        }
        return str;
    }
}
