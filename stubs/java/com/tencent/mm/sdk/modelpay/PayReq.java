// Stand-in for the WeChat open SDK: a WeChat Pay request, and the response WeChat Pay hands back.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_PAY_BY_WX;
		}
	}
}
