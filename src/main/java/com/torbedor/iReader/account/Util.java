/*
 * Package-private helpers. The setSetting overloads each write one int, String, boolean, float or
 * long to SharedPreferences. getPackageSignatureByPackageName hashes an installed package's first
 * signature with MD5.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class Util
{
    public static final void setSetting(SharedPreferences to, String key, int value)
    {
        // A null SharedPreferences is skipped silently. Otherwise the value is written with
        // commit, which writes synchronously and returns a success flag that is not used here.
        if (to != null)
        {
            SharedPreferences.Editor editor = to.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static final void setSetting(SharedPreferences to, String key, String value)
    {
        if (to != null)
        {
            SharedPreferences.Editor editor = to.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static final void setSetting(SharedPreferences to, String key, boolean value)
    {
        if (to != null)
        {
            SharedPreferences.Editor editor = to.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static final void setSetting(SharedPreferences to, String key, float value)
    {
        if (to != null)
        {
            SharedPreferences.Editor editor = to.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    public static final void setSetting(SharedPreferences to, String key, long value)
    {
        if (to != null)
        {
            SharedPreferences.Editor editor = to.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * 获得apkpackage中签名
     * 
     * @param packageName apk包名
     * 
     * @return 签名的MD5，没有该包则返回null
     */
    public static final String getPackageSignatureByPackageName(Context ctx, String packageName)
    {
        String retStr = null;
        PackageManager pm = ctx.getPackageManager();

        PackageInfo pi = null;
        try
        {
            // GET_SIGNATURES fills pi.signatures. Only the first entry is hashed, which gives 32
            // lowercase hex digits. Exceptions other than NameNotFoundException are not caught and
            // reach the caller.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            retStr = MD5.getMD5(pi.signatures[0].toByteArray());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }
}
