/*
 * Base class for account requests. It holds a shared task id so that only the latest request's
 * reply counts, signs form data, and parses the common sign-in response into the Account
 * singleton. After a successful parse it chains follow-up requests through tryFixAccount.
 * Subclasses call newTask before posting and isVaild when the reply arrives.
 */
package com.torbedor.iReader.account;

import android.os.SystemClock;

import com.torbedor.iReader.JNI.util.Security;

import java.util.Map;

import org.json.JSONObject;

public abstract class AccountHandler implements ISingleTask {
    /**
     * Id of the newest task across all handlers; it is read and written only under the class lock.
     */
    private static long mGTaskId;
    static final String TIMESTAMP = "timestamp";
    static final String SIGN = "sign";
    protected IAccountChangeCallback mAccountChangeCallback;

    protected int mErrorno;

    protected String mUserPSid;

    protected boolean mIsNewPhone;

    protected boolean mIsMerged;

    private long mTaskId;

    /**
     * Invalidates every pending task, since no handler's mTaskId will equal the fresh uptime
     * value.
     */
    public static void clearTask() {
        synchronized (AccountHandler.class) {
            mGTaskId = SystemClock.uptimeMillis();
        }
    }

    public void newTask() {
        synchronized (AccountHandler.class) {
            // The uptime in ms becomes both this task's id and the global id, so any earlier
            // handler's isVaild turns false.
            mTaskId = SystemClock.uptimeMillis();
            mGTaskId = mTaskId;
        }
    }

    public boolean isVaild() {
        synchronized (AccountHandler.class) {
            return mGTaskId == mTaskId;
        }
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        mAccountChangeCallback = callback;
    }

    protected boolean parseResponse(String response) {
        boolean result = false;
        try {
            JSONObject root = new JSONObject(response);
            // optInt yields 0 when code is absent, so such a reply is still treated as success and
            // parsed.
            mErrorno = root.optInt("code");
            if (mErrorno == 0) {
                // body, name and reg_type are required; if any is missing, the exception path sets
                // mErrorno to -1.
                JSONObject body = root.getJSONObject("body");
                String userName = body.getString("name");
                String userType = body.getString("reg_type");
                String userToken = body.optString("token", "");
                String userNick = body.optString("nick", "");
                String userAvatar = body.optString("avatar", "");
                String userPhone = body.optString("phone", "");
                String userzyeid = body.optString("zyeid", "");
                mUserPSid = body.optString("pcode_sid", null);
                mIsNewPhone = body.optBoolean("is_newly_bind", false);
                mIsMerged = body.optBoolean("merged_flag", false);
                // The change callback can veto the switch from the current user name to the new
                // one; a veto returns false while mErrorno stays 0.
                if (mAccountChangeCallback != null && !mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName)) {
                    result = false;
                } else {
                    Account.getInstance().updateAccount(userName, userType, userNick, userToken, userPhone, userAvatar);
                    Account.getInstance().setAccountZyeid(userzyeid);
                    // Runs after the account is updated, so its checks see the new state.
                    tryFixAccount();
                    result = true;
                }
            }
        } catch (Exception ex) {
            mErrorno = -1;
            ex.printStackTrace();
        }
        return result;
    }

    public static void addSignParam(Map<String, String> postData) {
        // The timestamp is added before hashing so the sign covers it, and sign is added
        // afterwards so it is not part of its own hash; the map is changed in place.
        postData.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sign = Security.hash(com.torbedor.iReader.tools.Util.getSortedParamStr(postData));
        postData.put(SIGN, sign);
    }

    /**
     * Picks at most one follow-up: register when there is no account, fetch a zyeid when that is
     * missing, otherwise refresh the account info if a token exists; with none of these it does
     * nothing.
     */
    public static void tryFixAccount() {
        if (!Account.getInstance().hasAccount()) {
            AccountRegister register = new AccountRegister();
            register.register();
        } else if (!Account.getInstance().hasZyEid()) {
            AccountFixer fixer = new AccountFixer();
            fixer.fix(Account.getInstance().getUserName());
        } else if (Account.getInstance().hasToken()) {
            AccountQueryer acq = new AccountQueryer();
            acq.getAccountInfo();
        }
    }
}
