/*
 * Tracks which build last ran by keeping a version string in SPHelper preferences, and uses it to
 * decide first-run status and to repair the media download directory. getLastRunVersion is what
 * the other readers call: it returns the stored "last_run_version", or "8001" when that key is
 * empty but the legacy welcome flag is set. markThisVersion writes "816233", and from then on
 * isThisVersionFirstRun returns false. The first-run checks and adjustConfiguration must therefore
 * run before markThisVersion in a launch if they are to see the previous version.
 */
package com.torbedor.ting.base.startup;

import android.text.TextUtils;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.setting.PlayerBehavior;

public class Environment {
    /**
     * Because getLastRunVersion already turns a set legacy flag into "8001", the inner check is
     * reached only when that flag is false. So this returns true exactly when getLastRunVersion
     * returns an empty string.
     */
    public static boolean isProductFirstRun() {
        String ver = getLastRunVersion();
        // 取SPHelper记录的之前版本信息
        if (TextUtils.isEmpty(ver)) {
            // 确认不是从8001版升级而来
            if (!SPHelper.getInstance().getBoolean(
                    "shared_preferences_guide_welcome_8001", false)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares against the exact string markThisVersion writes, so an empty value, "8001" or any
     * other stored version counts as a first run of this version.
     */
    public static boolean isThisVersionFirstRun() {
        if (!"816233".equals(getLastRunVersion()))
            return true;
        return false;
    }

    public static String getLastRunVersion() {
        String ver = SPHelper.getInstance().getString("last_run_version", "");
        // 如果SP中保存的版本号为空 并且 之前的SharedPreference中保存过8001的信息， 则说明之前运行的为8001版，
        if (TextUtils.isEmpty(ver)) {
            if (SPHelper.getInstance().getBoolean("shared_preferences_guide_welcome_8001", false)) {
                ver = "8001";
            }
        }

        return ver;
    }

    public static int getLastRunVersionNumber() {
        int verno = 0;
        String ver = getLastRunVersion();
        try {
            // A non-numeric value fails parseInt, including the empty string on a fresh install;
            // the error is logged and the result is 0, so callers see 0 when no usable previous
            // version exists.
            verno = Integer.parseInt(ver);
        } catch (Exception e) {
            LogRoot.error("tr", e);
        }

        return verno;
    }

    /**
     * Changes only the stored download directory, through PlayerBehavior.setDownloadDir. An
     * exception from a storage helper is logged and stops the remaining steps. Example: a stored
     * "8001" gives verno 8001, which lies in 1..8020, so only an empty download dir is filled with
     * the legacy default and the method returns.
     */
    public static void adjustConfiguration() {
        try {
            int verno = getLastRunVersionNumber();
            String mediaDir = SPHelper.getInstance().getString("media_download_dir", "");
            // 旧版本且未设置下载路径：设置默认下载路径 SD卡根目录/iReader听书
            if (verno < 8021 && verno > 0) {
                if (TextUtils.isEmpty(mediaDir)) {
                    PlayerBehavior.setDownloadDir(TingFilesToolkit.getSdcardPath(
                            AppModule.getContext()) + "/iReader听书");
                }
                return;
            }
            else {
                // Default folder under the primary storage root, used by every fallback below.
                String targetDir = TingFilesToolkit.getSdcardPath(
                        AppModule.getContext()) + "/掌阅听书";
                // 未设置下载路径：创建并写入默认路径掌阅听书且直接返回
                if (mediaDir.isEmpty()) {
                    FileUtils.creatDir(targetDir);
                    PlayerBehavior.setDownloadDir(targetDir);
                    return;
                }

                // 系统版本不低于4.4
                if (!TingFilesToolkit.isSysVerLower44()) {
                    String externCard = TingFilesToolkit.getExtCardPath(AppModule.getContext());
                    // 没外置SD卡
                    if (externCard.isEmpty()) {
                        // 下载路径不可读写? 创建掌阅听书并设置下载位置为此
                        if (!FileUtils.isDirectoryCanWrite(mediaDir)) {
                            FileUtils.creatDir(targetDir);
                            PlayerBehavior.setDownloadDir(targetDir);
                        }
                    }
                    // 有外置SD卡
                    else {
                        // 已设置的位置不在外置SD上且容量不相等
                        if (!mediaDir.startsWith(externCard) && (TingFilesToolkit.calcFreeCapacity(externCard) != TingFilesToolkit.calcFreeCapacity(mediaDir))) {
                            // 下载路径不可读写? 创建掌阅听书并设置下载位置为此
                            if (!FileUtils.isDirectoryCanWrite(mediaDir)) {
                                FileUtils.creatDir(targetDir);
                                PlayerBehavior.setDownloadDir(targetDir);
                            }
                        }
                        // 在外置SD卡上：改用外置SD卡上的应用专属目录
                        else {
                            // 确保应用专属目录已创建
                            AppModule.getContext().getExternalFilesDir(null);
                            // The path joins the external card root, the package name and the
                            // default folder name, placing it in the app-specific area on that
                            // card. It is written only when it differs from the stored value, so a
                            // matching setting is not re-created and re-saved on every start.
                            String new_path = String.format("%s/Android/data/%s/files/掌阅听书",
                                    TingFilesToolkit.getExtCardPath(AppModule.getContext()), AppModule.getPackageName());
                            if (!mediaDir.equals(new_path)) {
                                FileUtils.creatDir(new_path);
                                PlayerBehavior.setDownloadDir(new_path);
                            }
                        }
                    }
                }
                // 4.4以下系统且下载目录不可写时使用默认目录掌阅听书
                else {
                    // Unlike the other fallbacks, this branch stores targetDir without creating it
                    // first.
                    if (!FileUtils.isDirectoryCanWrite(mediaDir)) {
                        PlayerBehavior.setDownloadDir(targetDir);
                    }
                }
            }
        } catch (Exception e) {
            LogRoot.error("tr", e);
        }
    }

    public static void markThisVersion() {
        // Once this runs, getLastRunVersion returns this build's value, so the upgrade checks no
        // longer see the previous version.
        SPHelper.getInstance().setString("last_run_version", "816233");
    }

}
