/*
 * Fetches, stores and loads per-chapter token files. getTokenFromNet posts user, device, book,
 * chapter and quality to a server and turns the JSON reply into an AbkToken, and downloadToken
 * also saves the result. Tokens are files in PATH.getTokenDir() named
 * bookId_chapterIndex_channelType. Each is written first under a _tmp name, then renamed. The file
 * methods are synchronized on the class, so saving, loading, checking and deleting never overlap
 * one another.
 */
package com.torbedor.ting.modules.authorize;

import com.torbedor.componments.suck.BASE64;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.config.URL;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAuthorize {

	public static AbkToken getTokenFromNet(String bookId, int chapterIndex, int quality) {
		String json = null;
		byte[] token = null;
		// Without a connection it returns ERR_NOT_NET at once and sends nothing.
		if (!InternetStateMgr.getInstance().hasInternet()) {
			return new AbkToken(AbkToken.ERR_NOT_NET, "没有联网");
		}
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("usrName", Account.getInstance().getUserName());
		postData.put("devId", DeviceInfor.getOriginalIMEI());
		postData.put("bookId", bookId);
		// The server gets a chapter number that starts at 1. The expression evaluates left to
		// right as (chapterIndex + 1) + "", so chapterIndex 0 is sent as "1".
		postData.put("chapterId", chapterIndex + 1 + "");
		postData.put("quality", quality + "");
		AccountHandler.addSignParam(postData);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Iterator<String> iter = postData.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			params.add(new BasicNameValuePair(key, postData.get(key)));
		}

		byte[] data;
		try {
			data = HttpUtils_2.postData(URL.appendURLParamNoSign("http://app.example/app/app.php?ca=Down.GetToken"), params);
		} catch (Exception e) {
			e.printStackTrace();
			return new AbkToken(AbkToken.ERR_NET_CONNECT, "网络异常");
		}
		// The bytes are decoded with the platform default charset.
		json = new String(data);
		try {
			JSONObject obj = new JSONObject(json);
			int code = obj.getInt("code");
			String msg = obj.getString("msg");
			// A nonzero server code becomes ERR_SERVICE with the server's msg, and the raw json is
			// not kept.
			if (code != 0) {
				return new AbkToken(AbkToken.ERR_SERVICE,msg);
			}
			String tokenStr = obj.getJSONObject("body").getString("token");
			// A success reply with an empty token counts as a denial, and the raw reply is kept in
			// json.
			if (tokenStr == null || tokenStr.isEmpty()) {
				return new AbkToken(AbkToken.ERR_AUTH_DENIED, "用户没有权限获取", json);
			}
			try {
				token = BASE64.decode(tokenStr);
			} catch (Exception e) {
				return new AbkToken(AbkToken.ERR_DECODE, "token base64 编码失败", json);
			}
			return new AbkToken(AbkToken.ERR_OK, token, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return new AbkToken(AbkToken.ERR_JSON, "token的json结构错误:"+json);
		}
	}

	/**
	 * True only when a regular file exists at the token path; a directory with that name does not
	 * count.
	 */
	public synchronized static boolean hasToken(String bookId, int chapterIndex, int channelType) {
		boolean isExists = false;
		String path = getTokenPath(bookId, chapterIndex, channelType);
		File file = new File(path);
		try {
			if (file.exists() && file.isFile()) {
				isExists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

	public static AbkToken downloadToken(String bookId, int chapterIndex, int channelType) {
		AbkToken token = getTokenFromNet(bookId, chapterIndex, channelType);
		// A token that arrived but could not be written is returned as ERR_SAVE. It is the same
		// object, and its token bytes are still set.
		if (token.code == AbkToken.ERR_OK) {
			boolean ret = saveToken(token.token, bookId, chapterIndex, channelType);
			if (!ret) {
				token.code = AbkToken.ERR_SAVE;
				token.msg = "存储空间不足";
			}
		}
		return token;
	}

	public static void abc() {
	}

	/**
	 * Writing to the temp name and then renaming means the final path appears only after a full
	 * write. If the write or the rename fails, the temp file is deleted and false is returned.
	 */
	public synchronized static boolean saveToken(byte[] token, String bookId, int chapterIndex, int channelType) {
		String tmpPath = getTmpTokenPath(bookId, chapterIndex, channelType);
		boolean ret = false;
		try {
			ret = FileUtils.write(tmpPath, token);
			if (ret) {
				if (!renameTokenPath(tmpPath)) {
					ret = false;
					new File(tmpPath).delete();
				}
			} else {
				new File(tmpPath).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public synchronized static byte[] loadToken(String bookId, int chapterIndex, int channelType) {
		String path = getTokenPath(bookId, chapterIndex, channelType);
		// CacheTask treats a null result from this read as having no token to cache.
		return FileUtils.read(path);
	}
	
	public synchronized static boolean deleteToken(String bookId, int chapterIndex, int channelType) {
		String path = getTokenPath(bookId, chapterIndex, channelType);
		File file = new File(path);
		// Returns false when no file existed at the path.
		return file.delete();
	}

	public static String getTokenPath(String bookId, int chapterIndex, int channelType) {
		// Example: book "b1", chapter 3, channel 2 gives the path tokenDir/b1_3_2. The '/' and '_'
		// chars are added to the string as characters, not as numbers.
		return PATH.getTokenDir() + '/' + bookId + '_' + chapterIndex + '_' + channelType;
	}

	public static String getTmpTokenPath(String bookId, int chapterIndex, int channelType) {
		return PATH.getTokenDir() + '/' + bookId + '_' + chapterIndex + '_' + channelType + '_' + "tmp";
	}

	public static boolean renameTokenPath(String tmpName) {
		// Cuts from the last "_tmp" onward, so ".../b1_3_2_tmp" becomes ".../b1_3_2". A name
		// without "_tmp" makes lastIndexOf return -1, and substring then throws.
		String newName = tmpName.substring(0, tmpName.lastIndexOf("_tmp"));
		if (newName == null) {
			return true;
		}
		File oldF = new File(tmpName);
		File newF = new File(newName);
		// Returns false when the temp file is missing; otherwise it returns the result of
		// renameTo.
		if (oldF.exists()) {
			return oldF.renameTo(newF);
		}
		return false;
	}
}
