/*
 * Static accessors for two one-time boolean flags stored through SPHelper. One records that the
 * current version's first run has happened, and the other records that old account data has been
 * moved over. Both getters pass false as the default, and each setter writes only its own key.
 */
package com.torbedor.ting.modules.setting;

import com.torbedor.ting.base.SPHelper;

public class ThisVersion {

	private static final String THIS_VERION_FIRSTRUN_816233 = "this_verion_firstrun_816233";

	/** 是否为当前版本首次启动 */
	public static boolean hasThisVersionFirstRun() {
		return SPHelper.getInstance().getBoolean(THIS_VERION_FIRSTRUN_816233,
				false);
	}

	/** 当前版本首次启动完成 */
	public static void setThisVersionFirstRun(boolean bln) {
		SPHelper.getInstance().setBoolean(THIS_VERION_FIRSTRUN_816233, bln);
	}

	private static final String HAS_OLDACCT_TRANSFERED = "has_oldacct_transfered";

	/** 是否已经将旧版本的数据转存到新版本 */
	public static boolean hasOldAccountTransfered() {
		return SPHelper.getInstance().getBoolean(HAS_OLDACCT_TRANSFERED, false);
	}

	/** 旧账号数据已经转存完成 */
	public static void setOldAccountTransfered(boolean bln) {
		SPHelper.getInstance().setBoolean(HAS_OLDACCT_TRANSFERED, bln);
	}
}
