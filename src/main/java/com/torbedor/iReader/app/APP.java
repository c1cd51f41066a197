/*
 * Keeps the app-wide Context in a static field and offers helpers to count CPU cores from sysfs
 * and to read the current user name from the Account singleton.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.util.Log;

import com.torbedor.iReader.account.Account;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class APP {
    /**
     * Public and static, so getAppContext returns whatever was last assigned here, or null if
     * nothing has been.
     */
    public static Context mAppContext;

    // 统计cpu核心数
    public static int getNumCores() {
        int nCPU = 1;

        // Counts entries in the sysfs cpu directory whose whole name is cpu plus exactly one
        // digit, so cpu0 to cpu9 count and cpu10 does not; any exception, including listFiles
        // returning null, leaves the result at 1.
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            Log.d("bookvendortingshu", "CPU Count: " + files.length);
            nCPU = files.length;
        } catch (Exception e) {
            Log.d("bookvendortingshu", "CPU Count: Failed.");
            e.printStackTrace();
        }
        return nCPU;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }
}
