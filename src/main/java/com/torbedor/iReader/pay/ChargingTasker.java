package com.torbedor.iReader.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbedor.iReader.pay.FeeStatus.Status;
import com.torbedor.ting.base.AppModule;
import com.torbedor.tingreader.wxapi.WeixinAuthor;

import mail139.umcsdk.auth.AuthnHelper;
import mail139.umcsdk.auth.TokenListener;

import org.json.JSONException;
import org.json.JSONObject;

class ChargingTasker extends AbsFeeTasker
{
	private final String mUserName;
	private final JSONObject mDataJson;
	private final Thread mThread;

	/**
	 * Runs one recharge on its own thread and picks the payment channel from the ChargingType in
	 * the given JSON. The JSON text serves as this task's unique key for FeeHelper and is also
	 * passed to the WeChat request as extData. The MM and WeChat branches block the charging
	 * thread in lock() after sending their request. Alipay reports synchronously from the pay
	 * call, and SMS reports from a broadcast receiver.
	 */
	ChargingTasker(Activity act, JSONObject dataJson, String userName, IFeeResult result)
	{
		// A null JSON gets a key built from fixed text plus the current time in milliseconds,
		// which keeps keys distinct.
		super(act, dataJson == null ? ("Pay JSON is Null" + System
				.currentTimeMillis()) : dataJson.toString(), result);
		this.mDataJson = dataJson;
		this.mUserName = userName;
		// The thread is only created here; submit() starts it, and a second submit() makes
		// Thread.start throw IllegalThreadStateException.
		mThread = new Thread(mChargingRunable, "ThreadCharging");
	}

	@Override
	void submit()
	{
		mThread.start();
	}

	@Override
	void cancel()
	{
		// With isCancel set, any later path in onResult or the Alipay method returns before
		// calling back; FeeHelper is told CANCEL under the same key.
		isCancel = true;
		FeeHelper.onLockStatus(mUnique, Status.CANCEL);
	}
	
	private Runnable mChargingRunable = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				// Expects {"Data":{"ChargingType":…,"Charging":{…}}}; a missing key throws
				// JSONException, which is reported as CHARGE_ALIPAY_ERROR whichever channel was
				// meant, and a ChargingType matching none of the branches ends the thread with no
				// status report.
				JSONObject data = mDataJson.getJSONObject("Data");
				String chargingType = data.getString("ChargingType");
				JSONObject chargingData = data.getJSONObject("Charging");

				// The channel name is stored in the result before branching, so every callback can
				// tell which channel ran.
				mFeeResult.put("RechargeType", chargingType);

				/** Alipay 充值 **/
				if (chargingType.equalsIgnoreCase("alipay"))
				{
					onChargingAlipay(chargingData);
				}
				/** MM 充值 **/
				else if (chargingType.equalsIgnoreCase("mm"))
				{
					onChargingMM(chargingData);
				}
				/** 微信 充值 **/
				else if (chargingType.equalsIgnoreCase("weixin"))
				{
					onChargingWx(chargingData);
				}
				/** Sms2 充值 **/
				else if (chargingType.equalsIgnoreCase("sms2"))
				{
					onChargingSMS2(chargingData);
				}
			} catch

			(JSONException e)
			{
				e.printStackTrace();
				onStatusCallBack(Status.CHARGE_ALIPAY_ERROR);
			}

		}
	};

	/**
	 * 充值 Alipay
	 * @param chargingData
	 */
	private void onChargingAlipay(JSONObject chargingData) throws JSONException
	{
		String mPayInfo;
		// A ready Payinfo string is sent as is; otherwise the pay string is built from Money,
		// CallbackUrl, the optional AuthToken and paymethod, and an order id.
		if (chargingData.has("Payinfo"))
		{
			mPayInfo = chargingData.getString("Payinfo");
		} else
		{
			String mAmount = chargingData.getString("Money");
			String resultURL = chargingData.getString("CallbackUrl");
			String mToken;
			if (chargingData.has("AuthToken"))
				mToken = chargingData.getString("AuthToken");
			else
				mToken = null;
			String orderID;
			if (chargingData.has("AlipayOrderId"))
				orderID = chargingData.getString("AlipayOrderId");
			else
			{
				orderID = PayTool.createAlipayOrderID(mUserName);
			}
			// An absent or empty AlipayOrderId both end with an id generated from the user name.
			if (orderID == null || orderID.equals(""))
			{
				orderID = PayTool.createAlipayOrderID(mUserName);
			}
			
			String mPaymethod = chargingData.optString("paymethod","");
			mPayInfo = PayTool.createAliPayInfo(orderID, mAmount, mToken,
					resultURL, mPaymethod);
		}
		PayTask payTask = new PayTask(mAct);
		// PayTask.pay blocks the calling thread until the pay flow finishes, which is why this
		// runs on the charging thread.
		String result = payTask.pay(mPayInfo);

		String resultStatus = null;
		// Parts are matched by prefix; the resultStatus part also matches the "result" test, and
		// the values parsed for result and memo are discarded.
		String[] resps = result.split(";");
		for (String resp : resps)
		{

			if (resp.startsWith("resultStatus"))
			{
				resultStatus = PayTool.gatAlipayUtilValue(resp,
						"resultStatus");
			}
			if (resp.startsWith("result"))
			{
				PayTool.gatAlipayUtilValue(resp, "result");
			}
			if (resp.startsWith("memo"))
			{
				PayTool.gatAlipayUtilValue(resp, "memo");
			}
		}

		// A cancel during the pay flow suppresses both the success report and the error.
		if (isCancel)
			return;

		// Only the exact text "9000" counts as success; any other value, or no resultStatus part
		// at all, throws JSONException, which run() turns into CHARGE_ALIPAY_ERROR.
		if (resultStatus != null && resultStatus.equals("9000"))
		{
			onStatusCallBack(Status.CHARGE_ALIPAY_SUCCESS);
		} else
		{
			if (isCancel)
				return;
			throw new JSONException("---Alipay stauts != 9000");
		}

	}

	/**
	 * 充值 MM
	 * @param chargingData
	 */
	private void onChargingMM(JSONObject chargingData) throws JSONException
	{
		// AppID and Wabpsub are required, since getString throws when either is missing; AppKey
		// defaults to the empty string.
		String mIMid = chargingData.getString("AppID");
		String mIMkey = chargingData.optString("AppKey", "");
		String mWabpsub = chargingData.getString("Wabpsub");
		AuthnHelper.getInstance(mAct).getAuthnOrder(mAct.getApplicationContext(), mIMid,
				mIMkey, mWabpsub, mMMTokenListener);
		// Blocks the charging thread after the token request; mMMTokenListener itself only reports
		// to FeeHelper.
		lock();
	}

	/**
	 * 充值 Wx
	 * @param chargingData
	 */
	private void onChargingWx(JSONObject chargingData) throws JSONException
	{
		/** 向微信注册支付结果回调 **/
		WeixinAuthor.registerWeixinResultCallBack(mWeixinResult);
		String appid, noncestr, packageValue, partnerid, prepayid, timestamp, sign;
		appid = chargingData.getString("appid");
		chargingData.getString("appkey");
		noncestr = chargingData.getString("noncestr");
		packageValue = chargingData.getString("packageStr");
		partnerid = chargingData.getString("partnerid");
		prepayid = chargingData.getString("prepayid");
		timestamp = chargingData.getString("timestamp");
		sign = chargingData.getString("sign");
		// When the app is missing or does not support the API, a toast is shown and the method
		// returns before lock(), so no status is reported from this path.
		if (!WeixinAuthor.isWXAppInstalled() || !WeixinAuthor.isWXSupportAPI())
		{
			// 检查是否功能支持
			AppModule.showToast("未安装微信，或微信版本过低！");
			return;
		}
		// 通过WXAPIFactory工厂获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(mAct.getApplicationContext(), appid);

		PayReq request = new PayReq();
		request.appId = appid;
		request.partnerId = partnerid;
		request.prepayId = prepayid;
		request.nonceStr = noncestr;
		request.timeStamp = timestamp;
		request.packageValue = packageValue;
		request.sign = sign;
		// The task's unique key travels with the request as extData.
		request.extData = mUnique;
		api.sendReq(request);
		// sendReq returns as soon as the request is handed over; lock() then holds this thread
		// until a status is stored.
		lock();
	}

	/**
	 * 充值 SMS2
	 * @param chargingData
	 */
	private void onChargingSMS2(JSONObject chargingData)
	{
		// Unlike the MM and WeChat paths, this does not call lock(); the status comes later from
		// the broadcast receiver, and every failure before sending only shows a toast.
		try
		{
			String SmsAddressSummary = chargingData.getString("SmsAddress");
			String SmsContentSummary = chargingData.getString("SmsContent");
			String sSendSmsIndex = chargingData.getString("SendSmsIndex");
			// Addresses and contents are space-separated lists paired by position, and
			// SendSmsIndex picks one pair: with "10 20", "A B" and index 1, text "B" goes to 20.
			// Unequal counts send nothing.
			String[] SmsAddress = SmsAddressSummary.split(" ");
			String[] SmsContent = SmsContentSummary.split(" ");
			// A non-numeric index, or one outside the lists, throws and is caught below as a
			// failure toast.
			int mSendSmsIndex = Integer.parseInt(sSendSmsIndex);
			if (SmsAddress.length != SmsContent.length)
			{
				AppModule.showToast("发送短信失败");
			} else
			{
				final Context activity = AppModule.getCurrentActivity();
				final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				PendingIntent sentPI = PendingIntent.getBroadcast(	activity, 0, sentIntent, 0);
				// The receiver listens for the broadcast that sentPI fires once the message has
				// been handled; RESULT_OK maps to CHARGE_SMS_SUCCESS and any other result code to
				// CHARGE_SMS_ERROR.
				activity.registerReceiver(new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context arg0, Intent arg1)
					{
						switch (getResultCode())
						{
						case Activity.RESULT_OK:
							onStatusCallBack(Status.CHARGE_SMS_SUCCESS);
							break;
						default:
							onStatusCallBack(Status.CHARGE_SMS_ERROR);
							break;
						}
					}
				}, new IntentFilter(SENT_SMS_ACTION));
				SmsManager sendSms = SmsManager.getDefault();
				sendSms.sendTextMessage(SmsAddress[mSendSmsIndex], null,
						SmsContent[mSendSmsIndex], sentPI, null);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			AppModule.showToast("发送短信失败");
		}
	}

	private TokenListener mMMTokenListener = new TokenListener()
	{
		@Override
		public void onGetTokenComplete(JSONObject data)
		{
			// The raw reply is stored before it is checked; a null reply is stored as "" and then
			// throws on getString, which lands in the catch.
			mFeeResult.put("PayCallbackMM", data == null ? "" : data.toString());
			String resultcode;
			try
			{
				resultcode = data.getString("resultcode");
				if (resultcode != null && resultcode.equalsIgnoreCase("000"))
					FeeHelper.onLockStatus(mUnique, Status.CHARGE_ALIPAY_ERROR);
				else
					FeeHelper.onLockStatus(mUnique,	Status.CHARGE_ALIPAY_ERROR);
			} catch (Exception e)
			{
				FeeHelper.onLockStatus(mUnique, Status.CHARGE_ALIPAY_ERROR);
			}

		}

	};

	/**
	 * Registered with WeixinAuthor before sendReq, so it is in place when the reply arrives;
	 * running it reports CHARGE_WX_SUCCESS under this task's key and delivers the result.
	 */
	private Runnable mWeixinResult = new Runnable()
	{
		@Override
		public void run()
		{
			onStatusCallBack(Status.CHARGE_WX_SUCCESS);
		}
	};

}
