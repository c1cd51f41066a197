/*
 * A Parcelable value holding a uid, a token, an expire value and an error number, so it can be
 * written to and read back from an Android Parcel. Only uid and token decide validity.
 */
package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AuthToken implements Parcelable
{
    public static final int ERR_CODE_NET_IO = -1; // 网络IO异常,需重试
    public static final int ERR_CODE_NO_ACCOUNT = -11;// 未有登陆账户
    public static final int ERR_CODE_USER_CANCEL = -10;// 用户取消
    public static final int ERR_CODE_LOGIN_FAIL = -12;// 登陆失败
    public static final int ERR_CODE_LOGIN_WEB_FAIL = -13;// 登陆失败,填webview待设置超时
    public static final int ERR_CODE_AIDL_SECURITY = -102;// aidl安全
    public static final int ERR_CODE_NO_PACKAGE = -100;
    public static final int ERR_CODE_PACKAGE_OLD = -101;// 低版本
    public static final int ERR_CODE_AIDL_FAIL = -103;
    public static final int ERR_CODE_APP_INVAILD = -104;
    public static final int ERR_CODE_UNKNOW = -500;// 未知错误

    private String uid;
    private String token;
    private long expire;
    private int errorno;

    public AuthToken()
    {
    }

    /**
     * Returns true only when uid and token are both non-null and non-empty. expire and errorno are
     * not checked.
     */
    public boolean isVaild()
    {
        if (TextUtils.isEmpty(uid) == false && TextUtils.isEmpty(token) == false)
            return true;
        else
            return false;
    }

    /**
     * Fields are read in the order writeToParcel writes them: uid, token, expire, errorno.
     * Changing one of the orders without the others corrupts every field after the change.
     */
    public AuthToken(Parcel in)
    {
        uid = in.readString();
        token = in.readString();
        expire = in.readLong();
        errorno = in.readInt();
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public long getExpire()
    {
        return expire;
    }

    public void setExpire(long expirein)
    {
        this.expire = expirein;
    }

    public int getErrorNo()
    {
        return errorno;
    }

    public void setErrorNo(int no)
    {
        errorno = no;
    }

    @Override
    public int describeContents()
    {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeLong(expire);
        dest.writeInt(errorno);
    }

    /**
     * Android uses this static CREATOR to rebuild AuthToken instances and arrays from a Parcel. It
     * must stay public static final and keep the name CREATOR.
     */
    public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>()
    {
        @Override
        public AuthToken createFromParcel(Parcel source)
        {
            return new AuthToken(source);
        }

        @Override
        public AuthToken[] newArray(int size)
        {
            return new AuthToken[size];
        }
    };

    /**
     * This uses the same read order as the Parcel constructor but fills an existing instance.
     */
    public void readFromParcel(Parcel in)
    {
        uid = in.readString();
        token = in.readString();
        expire = in.readLong();
        errorno = in.readInt();
    }

}
