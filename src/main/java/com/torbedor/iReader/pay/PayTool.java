package com.torbedor.iReader.pay;

import com.seldato.util.MD5;
import com.torbedor.componments.suck.RSA;
import com.torbedor.iReader.tools.Util;
import com.torbedor.ting.base.log.LogRoot;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Alipay order strings and result parsing for ChargingTasker.
 */
class PayTool {

	static void i(String msg) {
		LogRoot.debug("pay", msg);
	}

	/**
	 * Time, a short hash of the user and a random part, so two orders never share an id.
	 */
	static String createAlipayOrderID(String userName) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		String user = MD5.getMD5(userName == null ? "" : userName).substring(0, 8);
		return time + user + (new SecureRandom().nextInt(9000) + 1000);
	}

	/**
	 * Signed order string for PayTask.pay. token and paymethod are added only when given.
	 */
	static String createAliPayInfo(String orderID, String amount, String token, String notifyUrl, String paymethod) {
		StringBuilder info = new StringBuilder();
		info.append("partner=\"").append(FeeHelper.ZHI_FU_BAO_PARTNER).append('"');
		info.append("&seller_id=\"").append(FeeHelper.ZHI_FU_BAO_SELLER).append('"');
		info.append("&out_trade_no=\"").append(orderID).append('"');
		info.append("&subject=\"充值\"");
		info.append("&body=\"充值\"");
		info.append("&total_fee=\"").append(amount).append('"');
		info.append("&notify_url=\"").append(Util.urlEncode(notifyUrl)).append('"');
		info.append("&service=\"mobile.securitypay.pay\"");
		info.append("&payment_type=\"1\"");
		info.append("&_input_charset=\"utf-8\"");
		if (token != null && token.length() > 0)
			info.append("&extern_token=\"").append(token).append('"');
		if (paymethod != null && paymethod.length() > 0)
			info.append("&paymethod=\"").append(paymethod).append('"');
		String sign = RSA.sign(info.toString(), FeeHelper.ZHI_FU_BAO_RSA_PRIVATE);
		return info.toString() + "&sign=\"" + (sign == null ? "" : Util.urlEncode(sign)) + "\"&sign_type=\"RSA\"";
	}

	/**
	 * Value of one "key={value}" item of the result PayTask returns.
	 */
	static String gatAlipayUtilValue(String content, String key) {
		String prefix = key + "={";
		if (content == null || !content.startsWith(prefix))
			return null;
		int end = content.lastIndexOf('}');
		return end < prefix.length() ? "" : content.substring(prefix.length(), end);
	}
}
