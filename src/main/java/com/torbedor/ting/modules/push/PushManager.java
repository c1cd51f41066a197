/*
 * Runs push setup and shows pushed content. `init` starts the push client, obtains and binds a
 * per-user alias on a worker thread, and subscribes to two topics. `parse` turns a push JSON
 * string into a `PushObject`. `showDialog` reads the stored push file and checks the push's time
 * window. It then opens either the book dialog or the topic dialog, and deletes the file once that
 * dialog is shown.
 */
package com.torbedor.ting.modules.push;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.config.PATH;

import io.selrerix.android.manager.SelreRixManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONObject;

public class PushManager
{
	public static void init(Context context)
	{
		SelreRixManager.start(context);
		// `setAlisa` starts its own thread and returns at once, so subscription begins without
		// waiting for the alias.
		setAlisa(context);
		subscribe(context);
	}

	private static void subscribe(final Context context)
	{
		// Both listener callbacks only log the outcome; nothing retries.
		String[] topics = { "ireader", "android_ireader" };
		SelreRixManager.subscribe(context, topics, new IMqttActionListener()
		{
			@Override
			public void onSuccess(IMqttToken asyncActionToken)
			{
				System.out.println("PushManager \u8ba2\u9605Topics\u6210\u529f");
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken,
					Throwable exception)
			{
				System.out.println("PushManager \u8ba2\u9605Topics\u5931\u8d25");
			}
		});
	}

	private static void setAlisa(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The alias is cached in a file named after the user name under the push
					// directory, so the server is asked only when no cached file exists.
					byte[] bytes = FileUtils.read(PATH.getPushDir() + "/"
							+ Account.getInstance().getUserName());
					String alisa = null;
					if (bytes == null)
					{
						bytes = HttpUtils_2
								.getData("http://push.app.example/cocoon/alias/gen");
						String response = new String(bytes);
						JSONObject result = new JSONObject(response);
						// The alias is the `body` field of the server reply, and it is written to
						// the cache before use.
						alisa = result.getString("body");
						FileUtils.write(
								PATH.getPushDir() + "/"
										+ Account.getInstance().getUserName(),
								alisa.getBytes());
					} else
					{
						alisa = new String(bytes);
					}
					// An empty alias shows a toast and skips binding.
					if (TextUtils.isEmpty(alisa))
					{
						AppModule.showToast("\u83b7\u53d6\u522b\u540d\u5931\u8d25");
					} else
					{
						String url = "http://push.app.example/message/advice/addGidBaseInfo";
						url += "?aid=YOUR_APP_ID";
						url += "&pf=3";
						url += "&pid=1";
						// `cid` carries the alias; `appendURLParam` adds the shared request
						// parameters.
						url += "&cid=" + alisa;
						byte[] bindInfo = HttpUtils_2
								.getData(URL.appendURLParam(url));
						String result = new String(bindInfo);
						JSONObject resultBind = new JSONObject(result);
						int statu = resultBind.getInt("status");
						// Only status 0 goes on to register the alias with the push client; any
						// other status shows the server's message.
						if (statu != 0)
						{
							AppModule.showToast(resultBind.getString("msg"));
						} else
						{
							SelreRixManager.setAlias(context, alisa,
									new IMqttActionListener()
									{

										@Override
										public void onSuccess(
												IMqttToken asyncActionToken)
										{

											System.out
													.println("PushManager \u8ba2\u9605Alias\u6210\u529f");
										}

										@Override
										public void onFailure(
												IMqttToken asyncActionToken,
												Throwable exception)
										{

											System.out
													.println("PushManager \u8ba2\u9605Alias\u5931\u8d25");
										}
									});
						}
					}
				} catch (Exception e)
				{
					// Network or JSON errors are only printed; the thread ends with no retry and
					// no toast.
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static PushObject parse(String push)
	{
		try
		{
			PushObject object = new PushObject();
			JSONObject jsonObject = new JSONObject(push);
			// Every key is required: a missing or mistyped field throws, and `parse` returns null.
			object.id = jsonObject.getInt("id");
			object.push_type = jsonObject.getInt("push_type");
			object.act_type = jsonObject.getInt("act_type");
			object.prompt_type = jsonObject.getInt("prompt_type");
			object.show_type = jsonObject.getInt("show_type");
			object.name = jsonObject.getString("name");
			object.desc = jsonObject.getString("desc");
			object.push_data = jsonObject.getString("push_data");
			object.act_url = jsonObject.getString("act_url");
			object.start_time = jsonObject.getString("start_time");
			object.end_time = jsonObject.getString("end_time");
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static void showDialog()
	{
		// Only a `MainFaceActivity` that allows the bookshelf dialog shows anything; otherwise the
		// push file is left for later.
		TingActivityBase act = (TingActivityBase) AppModule.getCurrentActivity();
		if (act instanceof MainFaceActivity
				&& ((MainFaceActivity) act).canShowBookShelfDialog())
		{
			String path = PATH.getPushPath();
			byte[] data = FileUtils.read(path);
			if (data != null)
			{
				String content = new String(data);
				final PushObject pushObject = PushManager.parse(content);
				if (pushObject == null)
				{
					return;
				}
				long current = System.currentTimeMillis();
				// Times are millisecond values kept as strings. With start 1000, end 2000 and now
				// 1500, the dialog shows. Outside that window the method returns and the file
				// stays.
				if (Long.parseLong(pushObject.start_time) > current
						|| Long.parseLong(pushObject.end_time) < current)
				{
					return;
				}
				// Type 2 shows books and type 3 shows a topic; any other type does nothing and
				// keeps the file.
				if (pushObject.push_type == 2)
				{
					PushBookView view = new PushBookView(
							AppModule.getCurrentActivity());
					// `push_data` is a comma-separated id list, so "a,b,c" gives three ids.
					view.bindData(pushObject.name, pushObject.push_data.split(","));
					view.show();
					FileUtils.delete(path);
				} else if (pushObject.push_type == 3)
				{
					final PushTopicView dialog = new PushTopicView(
							AppModule.getCurrentActivity());
					dialog.bindDataAndShow(new Runnable() {

						@Override
						public void run()
						{
							// Showing waits for the topic image to load. The `isShowing` check
							// keeps a repeated callback from showing the dialog or deleting the
							// file twice.
							if (!dialog.isShowing())
							{
								dialog.show();
								FileUtils.delete(path);
							}
						}
					}, pushObject.push_data.split(","));
				}
			}
		}

	}
}
