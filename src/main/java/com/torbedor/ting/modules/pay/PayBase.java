/*
 * Turns an order reply into a yes/no answer on whether the audio may be used now. A null reply
 * shows nothing, a failed one shows a toast, a missing login opens the login flow on the UI
 * thread, and an unowned chapter opens the order page. Only a free chapter, or an owned one for a
 * logged-in user, returns true.
 */
package com.torbedor.ting.modules.pay;

import android.content.Intent;

import com.torbedor.componments.account.TingLoginService;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.online.OnlineOrderActivity;

public class PayBase {

	/**
	 * Single-chapter form: chapterId serves as both the start and the end of the range.
	 */
	public boolean verification(OrderObject orderObject, String bookId, int chapterId,
			int bitrateType, int action) {
		return verification(orderObject, action, bookId, chapterId, chapterId,
				bitrateType);
	}

	public boolean verification(OrderObject orderObject, int action, String bookid,
			int startIndex, int endIndex, int bitrateType) {
		// 请求被取消
		if (orderObject == null) {
			return false;
		}
		// 检测网络 如果网络不可用 无法完成下一步获取书籍信息
		if (orderObject.code == -1) {
			AppModule.showToast("获取章节信息失败，请检查网络");
			return false;
		} else if (orderObject.code != 0) {
			AppModule.showToast(orderObject.msg);
			return false;
		}
		// 如果免费 直接返回
		if (orderObject.isfree) {
			return true;
		}
		// 检测是否登陆
		if (!orderObject.islogin) {
			// 弹出登陆窗口
			ThreadService.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new TingLoginService().auth();
				}
			});
			return false;
		}
		// The order page receives the URL, action, book id, range and quality as extras, and the
		// caller still gets false.
		if (!orderObject.asset) {
			// 付费网页
			String url = orderObject.orderurl;
			Intent intent = new Intent(AppModule.getContext(),
					OnlineOrderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", url);
			intent.putExtra("refresh", false);
			intent.putExtra("pay_type", action);
			intent.putExtra("book_id", bookid);
			intent.putExtra("begin_index", startIndex);
			intent.putExtra("end_index", endIndex);
			intent.putExtra("quality", bitrateType);
			AppModule.navigateToActivity(intent);
			return false;
		}
		return true;
	}
}
