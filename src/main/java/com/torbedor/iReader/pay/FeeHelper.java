/*
 * Keeps a registry of running payment tasks keyed by a unique id, so a payment with the same id
 * cannot start again while one is running. The charging overload that takes JSON parameters builds
 * a ChargingTasker, then registers and submits it unless its id is already present. onLockStatus
 * unlocks the tasker with a final status and removes it, which frees the id. cancel asks a
 * registered tasker to cancel. Every change to the map happens inside a block synchronized on the
 * map. The class also holds static settings: the WX key set by buildConfig, the method name set by
 * register, and an app id to key table.
 */
package com.torbedor.iReader.pay;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FeeHelper {
	public static final String ZHI_FU_BAO_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String ZHI_FU_BAO_SELLER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String ZHI_FU_BAO_RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
	protected static String PLATFORM_KEY_WX = "";

	/**
	 * Insertion-ordered map from unique id to its tasker; a key is present from submission until
	 * onLockStatus removes it.
	 */
	private static final LinkedHashMap<String, AbsFeeTasker> mPayLinkedHashMap = new LinkedHashMap<String, AbsFeeTasker>();//重复支付

	private static final HashMap<String, String> mMMIdAndKey = new HashMap<String, String>();
	static {
		mMMIdAndKey.put("YOUR_MM_APP_ID_1", "YOUR_MM_APP_KEY_1");
		mMMIdAndKey.put("YOUR_MM_APP_ID_2", "YOUR_MM_APP_KEY_2");
		mMMIdAndKey.put("YOUR_MM_APP_ID_3", "YOUR_MM_APP_KEY_3");
		mMMIdAndKey.put("YOUR_MM_APP_ID_4", "YOUR_MM_APP_KEY_4");
		mMMIdAndKey.put("YOUR_MM_APP_ID_5", "YOUR_MM_APP_KEY_5");
	}

	/**
	 * Returns null for an id that is not in the table.
	 */
	protected static final String getMMAppKey(String mmIdId) {

		return mMMIdAndKey.get(mmIdId);
	}

	private static String JavaScriptMethod = "";

	public static final void register(String JsMethod) {
		JavaScriptMethod = JsMethod;
	}

	/**
	 * 配置消息，WX
	 * 
	 * @param WxId
	 *            WX 唯一标示
	 */
	public static final void buildConfig(String WxId) {
		FeeHelper.PLATFORM_KEY_WX = WxId;
	}

	public static final String getJavaScriptMethod() {
		return "player";
	}

	public static final boolean isHavePay(String unique) {
		if (unique == null)
			return false;
		// A null id is reported as not paying, without a map lookup.
		return mPayLinkedHashMap.containsKey(unique) ? true : false;
	}

	/**
	 * Ends a payment: the tasker is unlocked with its final status, then dropped so the same id
	 * can be charged again; an unknown id is ignored.
	 */
	protected static final void onLockStatus(String unique, FeeStatus.Status eStatus) {
		synchronized (mPayLinkedHashMap) {
			if (isHavePay(unique)) {
				AbsFeeTasker payTasker = mPayLinkedHashMap.get(unique);
				payTasker.unLock(eStatus);
				mPayLinkedHashMap.remove(unique);
			}
		}
	}

	/**
	 * * 充值
	 * 
	 * @param parent
	 * @return the started tasker, or null if a payment with the same unique id is already running
	 */
	public static final AbsFeeTasker charging(final Activity parent,
			final JSONObject jPayParams, final String uniqueID,
			final IFeeResult iResult) {
		synchronized (mPayLinkedHashMap) {
			AbsFeeTasker payTasker = new ChargingTasker(parent, jPayParams,
					uniqueID, iResult);

			// The check uses the tasker's own mUnique; on a duplicate the new tasker is discarded
			// without being submitted, and null is returned.
			if (isHavePay(payTasker.mUnique)) {
				payTasker = null;
			} else {
				// Registering before submit, under the same lock, makes a concurrent call with
				// this id see it as already running.
				mPayLinkedHashMap.put(payTasker.mUnique, payTasker);
				payTasker.submit();
			}
			return payTasker;
		}
	}

	/**
	 * * 充值
	 * 
	 * @param act
	 */
	public static final void charging(final Activity act, final String url,
			final int recodeID) {
		// The lock only covers posting the runnable; the Intent has no target component, and its
		// result comes back to act's onActivityResult with recodeID.
		synchronized (mPayLinkedHashMap) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("FeeURL", url);
					intent.putExtra("PageResult", "");
					intent.putExtra("Recharging", true);
					act.startActivityForResult(intent, recodeID);
				}
			});
		}
	}

	public static final void cancel(String unique) {
		synchronized (mPayLinkedHashMap) {
			if (isHavePay(unique)) {
				AbsFeeTasker payTasker = mPayLinkedHashMap.get(unique);
				// The entry stays in the map after cancel; it is removed only through
				// onLockStatus.
				payTasker.cancel();
			}
		}
	}
}
