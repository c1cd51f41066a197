/*
 * Startup hook that initializes SPHelper with the application context and then runs the one-time
 * data migration. The order matters because the version checks used by the migration read from
 * SPHelper.
 */
package com.torbedor.ting.base.startup;

import android.content.Context;

import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.data.DataTransferV1To2;

public class EnvironmentInitializer {
    public static void initialize(Context ctx) {
        // 初始化SharedPreferences，数据迁移时会用到
        SPHelper.initialize(ctx.getApplicationContext());

        // 迁移旧版本数据
        tryTransferOldVersion1Data();

        LogRoot.debug("tr", "hosted in process..." + ctx.getApplicationInfo().processName);
    }


    /**
     * Runs only when a previous version is recorded. A stored version below 8031, including the
     * legacy "8001" or an unparsable value that becomes 0, is passed to
     * DataTransferV1To2.beginTransfer.
     */
    private static void tryTransferOldVersion1Data() {
        // 数据迁移 (仅从旧版本升级时执行)
        if (!Environment.isProductFirstRun()) {
            LogRoot.debug("tr", "application first run");
            int lastRunVerno = Environment.getLastRunVersionNumber();

            if (lastRunVerno < 8031) {
                DataTransferV1To2.beginTransfer(lastRunVerno);
                LogRoot.debug("tr", "books transfered");
            }
        }
    }

}
