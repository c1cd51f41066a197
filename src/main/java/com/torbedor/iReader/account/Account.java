/*
 * Keeps the signed-in user's profile and session token in one process-wide instance, saves them to
 * shared preferences and to a backup file, and restores them on load. loadAccount reads the token
 * first and then the profile. The profile comes from preferences, then from two backup files, then
 * from defaults, and whichever source is valid is copied back to the others. Methods that change
 * the name, type, token or zyeid rebuild mUrlParam afterwards; setAccountToken on its own does
 * not. Incoming tokens are RSA/DES-wrapped JSON, and getAuthInfo and sign build signed, encrypted
 * payloads from the accepted token.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.componments.suck.BASE64;
import com.torbedor.componments.suck.DES;
import com.seldato.util.MD5;
import com.torbedor.componments.suck.PATH;
import com.torbedor.componments.suck.RSA;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.Platform.PlatformUtil;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.log.LogRoot;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

	/**
	 * Bit in the decrypted token's flag field. When it is set, setAccountToken skips matching this
	 * device against device_list.
	 */
	private static final int TOKEN_FLAG_NOT_CHECK_DEVICELIST = 0X01;

	/**
	 * Placed around the user name on both sides before hashing in getAuthUID, so that result
	 * depends only on the name.
	 */
	private static final String UID_SCR = "91e86f92d92dfed1ce8c9ed373939a8c";
	/**
	 * Key string passed to RSA.encrypt when getAuthInfo wraps its random DES key, and to
	 * RSA.decryptPub when setAccountToken unwraps the DES key of an incoming token.
	 */
	public static final String DESRAS = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
	private static final long RETRY_REGISTER_INTERVAL_MS = 2 * 60 * 1000;
	private static final int MAX_TRY_COUNT = 3;
	/**
	 * Session id from the last token that passed the device check in setAccountToken; null until
	 * then.
	 */
	private String mUserSSID;
	/**
	 * Key read from the token's rsa_public_key field and used by sign(). hasToken requires both
	 * this and mUserSSID.
	 */
	private String mUserKey;
	/**
	 * Replaced as a whole by readAccount and edited field by field by the update methods. The
	 * constructor makes it non-null from the start.
	 */
	private AccountData mAccountData;
	/**
	 * Query string rebuilt by updateUrlParam; null until the first rebuild.
	 */
	private String mUrlParam;
	/**
	 * Entries of the last decoded token's device_list, replaced on every setAccountToken that gets
	 * past decryption.
	 */
	private ArrayList<String> mUserDeviceList;
	private IAccountChangeCallback mAccountChangeCallback;
	private IAccountExtInfoChangeCallback mAccountExtInfoChangeCallback;
	private static Account mAccount;
	/**
	 * The first loadAccount clears mFirstLoad and fixes mHasAccountFirstLoad to whether that load
	 * found a stored profile. Later loads leave both unchanged.
	 */
	private boolean mFirstLoad = true;
	private boolean mHasAccountFirstLoad = true;

	private Account() {
		mAccountData = new AccountData();
	}

	/**
	 * Lazily creates the single instance under the class lock. The instance's own fields are not
	 * guarded by that lock.
	 */
	public static Account getInstance() {
		synchronized (Account.class) {
			if (mAccount == null)
				mAccount = new Account();
		}
		return mAccount;
	}

	public String getUserID() {
		return mAccountData.userID;
	}

	public String getUserName() {
		return mAccountData.userName;
	}

	public String getUserType() {
		return mAccountData.userType;
	}

	public String getNickName() {
		return mAccountData.userNick;
	}

	public String getUserAvatar() {
		return mAccountData.userAvatar;
	}

	public String getUserSSID() {
		return mUserSSID;
	}

	/**
	 * Returns null without both an account and a token, or if any step throws. Builds JSON of
	 * appid, username and time, signs it with the user key, and encrypts it with a fresh DES key
	 * that is itself wrapped with DESRAS. The result is JSON holding uid and the token JSON nested
	 * as a string.
	 */
	public String getAuthInfo(String appId) {
		if (!hasAccount() || !hasToken())
			return null;
		String result = null;
		try {
			Random rand = new SecureRandom();
			// 构造json
			JSONObject payload = new JSONObject();
			payload.put("appid", appId);
			payload.put("username", getUserName());
			payload.put("time", System.currentTimeMillis());
			String jsonStr = payload.toString();
			// sign
			String signStr = sign(jsonStr);
			// des加密
			String randStr = String.valueOf(rand.nextInt(89999999) + 10000000);
			// randStr is always eight digits: nextInt(89999999) yields 0 to 89999998, and adding
			// 10000000 gives 10000000 to 99999998. That string is the DES key, and only its
			// RSA-encrypted form goes into the token.
			String desKey = RSA.encrypt(randStr, DESRAS);
			JSONObject token = new JSONObject();
			token.put("ver", 1);
			token.put("key", desKey);
			// The encrypted data is exactly the JSON that was signed, so sign covers the decrypted
			// payload.
			token.put("data", BASE64.encode(DES.encryptIPS(jsonStr.getBytes("UTF-8"), randStr)));
			token.put("sign", signStr);
			// 最终url参数
			JSONObject urlParams = new JSONObject();
			// uid joins app id and user name before hashing, e.g. the MD5 of "app&bob".
			urlParams.put("uid", MD5.getMD5(appId + "&" + getUserName()));
			urlParams.put("token", token.toString());
			result = urlParams.toString();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Null without a valid account. Otherwise the result hashes the user name placed between two
	 * copies of UID_SCR.
	 */
	public String getAuthUID(String appId) {
		String result = null;
		if (hasAccount()) {
			String str = String.format("%s&%s&%s", UID_SCR, getUserName(), UID_SCR);
			result = MD5.getMD5(str);
		}
		return result;
	}

	public boolean hasToken() {
		return !TextUtils.isEmpty(mUserSSID) && !TextUtils.isEmpty(mUserKey);
	}

	public boolean hasBindPhone() {
		return !TextUtils.isEmpty(mAccountData.userPhone);
	}

	/**
	 * Valid means userID, userName and userType are all non-empty.
	 */
	public boolean hasAccount() {
		return mAccountData.isVaild();
	}

	public boolean hasZyEid() {
		return !TextUtils.isEmpty(mAccountData.zyeid);
	}

	/**
	 * Whether the first loadAccount in this process found a valid stored profile; true before any
	 * load.
	 */
	public boolean hasAccountFirstLoad() {
		return mHasAccountFirstLoad;
	}

	/**
	 * The token is read before the profile because readAccount ends in updateUrlParam, which picks
	 * the zysid form only if hasToken is already true. The callback's first argument needs both
	 * token and profile; the second needs only the profile.
	 */
	public void loadAccount(Context ctx, IAccountLoadCallback callback) {
		boolean hasToken = readToken(ctx);
		boolean hasAccount = readAccount(ctx);

		if (mFirstLoad) {
			mFirstLoad = false;
			mHasAccountFirstLoad = hasAccount;
		}
		if (callback != null)
			callback.onAccountLoadResult(hasToken && hasAccount, hasAccount);
	}

	/**
	 * Takes login JSON holding DesKey (a base64, RSA-wrapped DES key) and Data (DES-encrypted
	 * token JSON). Session fields are set, and the raw input is stored under "AT" for
	 * readTokenFromSP, only when the device check passes. Otherwise "AT" is cleared, but mUserSSID
	 * and mUserKey keep their earlier values. Any exception, such as a missing device_list, is
	 * logged and leaves those two fields unchanged.
	 */
	public void setAccountToken(String loginInfo) {
		if (TextUtils.isEmpty(loginInfo))
			return;
		try {
			JSONObject js = new JSONObject(loginInfo);
			String desKey = js.getString(TokenJson.DES_KEY);
			String data = js.getString(TokenJson.DATA);
			byte[] keys = BASE64.decode(desKey);
			String keyPwd = RSA.decryptPub(keys, DESRAS);
			String jsonStr = DES.decryptIPS(data, keyPwd);
			JSONObject tokenJs = new JSONObject(jsonStr);
			mUserDeviceList = new ArrayList<String>();
			boolean needCheckDeviceId = true;
			if (tokenJs.has(TokenJson.FLAG)) {
				int flag = tokenJs.getInt(TokenJson.FLAG);
				// A missing flag means the device check applies; e.g. flag 3 has bit 0x01 set, so
				// the device list is ignored.
				needCheckDeviceId = (flag & TOKEN_FLAG_NOT_CHECK_DEVICELIST) == 0;
			}
			JSONArray deviceArys = tokenJs.getJSONArray(TokenJson.DEVICES);
			for (int i = 0, size = deviceArys.length(); i < size; i++) {
				String str = deviceArys.optString(i);
				if (str != null)
					mUserDeviceList.add(str);
			}
			// This device's id is the first MD5_LEN (10) characters of the hash of the trimmed
			// model string. An empty or blank model leaves deviceId null.
			String model = DeviceInfor.mModelNumber;
			String deviceId = null;
			if (!TextUtils.isEmpty(model)) {
				model = model.trim();
				if (!TextUtils.isEmpty(model)) {
					deviceId = MD5.getMD5(model);
				}
				if (!TextUtils.isEmpty(deviceId)) {
					deviceId = deviceId.substring(0, TokenJson.MD5_LEN);
				}
			}
			// The token is accepted when checking is off, when no device id could be made, or when
			// the id appears in device_list.
			if (!needCheckDeviceId || TextUtils.isEmpty(deviceId) || mUserDeviceList.contains(deviceId)) {
				mUserSSID = tokenJs.getString(TokenJson.SSID);
				mUserKey = tokenJs.getString(TokenJson.RSA_KEY);
				SPHelper.getInstance().setString("AT", js.toString());
			} else {
				SPHelper.getInstance().setString("AT", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null is stored as "". The URL param is rebuilt because, without a token, a non-empty zyeid
	 * switches it to the zyeid form.
	 */
	public void setAccountZyeid(String zyeid) {
		if (zyeid == null) {
			mAccountData.zyeid = "";
		} else {
			mAccountData.zyeid = zyeid;
		}
		updateUrlParam();
		saveAccountToSP(mAccountData); // 写入到sp
		saveAccountToFile(mAccountData); // 备份到文件
	}

	/**
	 * setAccountToken already saves the token under "AT", so only the URL param needs rebuilding
	 * here. A rejected token leaves the previous session in place.
	 */
	public void updatePassword(String loginInfo) {
		setAccountToken(loginInfo);
		updateUrlParam();
		AccountRepo.notifyAccountChanged(EnumAccountChanged.DataUpdated);
	}

	// 修改昵称
	public void updateAccount(String newNickname) {
		// Only preferences are written, because the backup file does not store the nickname and
		// the URL param does not include it.
		mAccountData.userNick = newNickname;
		saveAccountToSP(mAccountData);
		AccountRepo.notifyAccountChanged(EnumAccountChanged.DataUpdated);
	}

	/**
	 * The backup file is rewritten because it stores name and type. The change callback gets the
	 * old name and runs before the repo broadcast.
	 */
	public void updateAccount(String newUsername, String userType) {
		String oldName = mAccountData.userName;
		mAccountData.userName = newUsername;
		mAccountData.userType = userType;
		updateUrlParam();
		saveAccountToSP(mAccountData); // 写入到sp
		saveAccountToFile(mAccountData); // 备份到文件
		if (mAccountChangeCallback != null) {
			mAccountChangeCallback.onAfterAccountChange(oldName, newUsername);
		}
		AccountRepo.notifyAccountChanged(EnumAccountChanged.DataUpdated);
	}

	/**
	 * The token is applied after the profile fields but before updateUrlParam, so the rebuilt
	 * param uses the new session if the token passes its device check.
	 */
	public void updateAccount(String newUsername, String userType, String nickName, String token, String phone, String avatar) {
		String oldName = mAccountData.userName;
		mAccountData.userName = newUsername;
		mAccountData.userType = userType;
		mAccountData.userNick = nickName;
		mAccountData.userPhone = phone;
		mAccountData.userAvatar = avatar;
		setAccountToken(token);
		updateUrlParam();
		saveAccountToSP(mAccountData); // 写入到sp
		saveAccountToFile(mAccountData); // 备份到文件
		if (mAccountChangeCallback != null) {
			mAccountChangeCallback.onAfterAccountChange(oldName, newUsername);
		}
		AccountRepo.notifyAccountChanged(EnumAccountChanged.DataUpdated);
	}

	/**
	 * Only keys present in extInfo overwrite fields, so {"nick":""} clears the nickname while a
	 * missing nick keeps it. The callback still gets optString values, which are "" for missing
	 * keys. The backup file holds none of these fields and is not touched.
	 */
	public void updateAccountExtInfo(String extInfo) {
		if (TextUtils.isEmpty(extInfo))
			return;
		try {
			JSONObject js = new JSONObject(extInfo);
			String nick = js.optString(AccountExtJson.USER_NICK);
			String avatar = js.optString(AccountExtJson.USER_AVATAR);
			String phone = js.optString(AccountExtJson.USER_PHONE);
			if (js.has(AccountExtJson.USER_AVATAR)) {
				mAccountData.userAvatar = avatar;
			}
			if (js.has(AccountExtJson.USER_NICK)) {
				mAccountData.userNick = nick;
			}
			if (js.has(AccountExtJson.USER_PHONE)) {
				mAccountData.userPhone = phone;
			}
			saveAccountToSP(mAccountData);
			if (!TextUtils.isEmpty(nick)) {
				mAccountData.userNick = nick;
			}
			if (mAccountExtInfoChangeCallback != null) {
				mAccountExtInfoChangeCallback.onChange(nick, avatar);
			}
			AccountRepo.notifyAccountChanged(EnumAccountChanged.DataUpdated);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs with the key from the accepted token; null key until one is accepted.
	 * AccountAuther.buildPostData also uses this.
	 */
	public String sign(String content) {
		return RSA.sign(content, mUserKey);
	}

	/**
	 * Multiplies 1701 by each byte of the name in the platform charset, letting int overflow wrap,
	 * then takes % 65535. Example "ab": 1701*97=164997, *98=16169706, %65535=48096. Bytes above
	 * 127 are negative, so the result can be negative; an empty name gives 1701.
	 */
	public int getUserNameKey() {
		int base = 1701;

		byte[] bnames = getUserName().getBytes();
		for (int i = 0; i < bnames.length; i++) {
			base = base * bnames[i];
		}
		return base % 65535;
	}

	public void retryAccountInfo() {

	}


	public String getUrlParam() {
		return mUrlParam;
	}

	public void release() {

	}

	public void setAccountChangeCallback(IAccountChangeCallback changeCallback) {
		this.mAccountChangeCallback = changeCallback;
	}

	public void setAccountExtInfoChangeCallback(IAccountExtInfoChangeCallback callback) {
		this.mAccountExtInfoChangeCallback = callback;
	}

	private boolean readToken(Context ctx) {
		return readTokenFromSP(ctx);
	}

	/**
	 * Returns true if a stored profile was found. Sources are tried in order: preferences, the
	 * file at PATH.getBackupPath(), then PATH.BACKUP_FILE_PATH, and the first valid one is written
	 * back to the others. One tmpAccountData is reused, so a file read overwrites only name, type,
	 * id and zyeid and keeps the nick, avatar and phone already read from preferences.
	 */
	private boolean readAccount(Context ctx) {
		boolean result = true;
		// <1> 从sp读取
		AccountData tmpAccountData = new AccountData();
		readAccountFromSP(ctx, tmpAccountData);
		if (tmpAccountData.isVaild()) {
			mAccountData = tmpAccountData;
			updateUrlParam();
			saveAccountToFile(tmpAccountData);
		} else {
			// <2> 从备份文件读取
			readAccountFromFile(ctx, tmpAccountData, PATH.getBackupPath());
			if (tmpAccountData.isVaild()) {
				mAccountData = tmpAccountData;
				updateUrlParam();
				saveAccountToSP(tmpAccountData);
			} else {
				// <3> 从本地备份读取
				readAccountFromFile(ctx, tmpAccountData, PATH.BACKUP_FILE_PATH);
				if (tmpAccountData.isVaild()) {
					mAccountData = tmpAccountData;
					updateUrlParam();
					saveAccountToSP(tmpAccountData);
					saveAccountToFile(tmpAccountData);
				} else {
					// Nothing valid was found, so defaults are filled in, saved to both stores,
					// and false is returned. CARD_USER_USER_ID is used only when the UTDID is
					// empty.
					if (PlatformUtil.isEmpty(tmpAccountData.userID)) {
						tmpAccountData.userID = getUserID(ctx);
						if (TextUtils.isEmpty(tmpAccountData.userID)) {
							tmpAccountData.userID = AccountData.CARD_USER_USER_ID;
						}
					}
					if (PlatformUtil.isEmpty(tmpAccountData.userName)) {
						tmpAccountData.userName = "";
					}
					mAccountData = tmpAccountData;
					updateUrlParam();
					saveAccountToSP(tmpAccountData);
					saveAccountToFile(tmpAccountData);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 写入SharedPreferences
	 */
	private boolean saveAccountToSP(AccountData accountData) {
		// USER_NAME
		SPHelper.getInstance().setString(AccountData.USER_NAME, accountData.userName);
		// USER_PASSWORD 兼容旧版本,保存固定密码
		SPHelper.getInstance().setString(AccountData.USER_PASSWORD, "123456");
		// USER_TYPE
		SPHelper.getInstance().setString(AccountData.USER_TYPE, accountData.userType);
		// USER_ID
		SPHelper.getInstance().setString(AccountData.USER_ID, accountData.userID);
		// USER_NICK
		SPHelper.getInstance().setString(AccountData.USER_NICK, accountData.userNick);
		// USER_AVATAR
		SPHelper.getInstance().setString(AccountData.USER_AVATAR, accountData.userAvatar);
		// USER_PHONE
		SPHelper.getInstance().setString(AccountData.USER_PHONE, accountData.userPhone);
		// USER_ZYEID
		if (accountData.zyeid != null) {
			// The zyeid is stored as JSON together with the user name. It is transformed in place
			// by Common.DataEncode, keyed on the IMEI's hashCode, then base64-encoded.
			// readAccountFromSP reverses these steps; a null zyeid leaves the stored value
			// untouched.
			try {
				JSONObject object = new JSONObject();
				object.put(ZyeidJson.ZYEID_USER, accountData.userName);
				object.put(ZyeidJson.ZYEID, accountData.zyeid);
				// 转换json到Base64
				byte[] bs = object.toString().getBytes("utf-8");
				Common.DataEncode(bs, bs.length, DeviceInfor.getIMEI().hashCode());
				String base64Str = BASE64.encode(bs);
				SPHelper.getInstance().setString(AccountData.USER_ZY, base64Str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 保存备份Account数据文件
	 */
	private boolean saveAccountToFile(AccountData accountData) {
		// Without a mounted SD card nothing is written and false is returned.
		boolean result = false;
		if (Device.isSDCardMounted()) {
			StringBuilder buf = new StringBuilder();
			// Lines are key=value joined by CRLF, with no CRLF after the zyeid line.
			// readAccountFromFile depends on this order: name, password, type, id, zyeid.
			buf.append(AccountData.USER_NAME + "=" + accountData.userName + "\r\n");
			// 兼容旧版本,保存固定密码
			// USER_PASSWORD
			buf.append(AccountData.USER_PASSWORD + "=" + "123456" + "\r\n");
			// USER_TYPE
			buf.append(AccountData.USER_TYPE + "=" + accountData.userType + "\r\n");
			// USER_ID
			buf.append(AccountData.USER_ID + "=" + accountData.userID + "\r\n");
			// USER_ZYEID
			buf.append(AccountData.USER_ZYEID + "=" + accountData.zyeid);
			String accountPathName = PATH.getBackupPath();
			byte[] buffer;
			try {
				buffer = buf.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				LogRoot.error("account", "getBytes error");
				return result;
			}

			// A negative FileSaveDataCRC result deletes the file so a failed write is not read
			// back; the method still returns true.
			if (Common.FileSaveDataCRC(accountPathName, buffer, buffer.length) < 0) {
				// 失败，删除文件
				FILE.delete(accountPathName);
			}
			result = true;
		}
		return result;
	}

	/**
	 * 获取Token数据
	 */
	private boolean readTokenFromSP(Context ctx) {
		try {
			// An empty string is stored when nothing was saved. setAccountToken ignores it, so
			// hasToken then reflects whatever session was already held.
			String loginInfo = SPHelper.getInstance().getString("AT", "");
			setAccountToken(loginInfo);
			return hasToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取备份Account数据文件
	 */
	private void readAccountFromFile(Context ctx, AccountData acData, String accountPathName) {
		if (Device.isSDCardMounted()) {
			// The buffer is two bytes shorter than the file, and files of two bytes or less are
			// skipped. A negative FileLoadDataCRC result leaves acData untouched.
			int dataLength = (int) FILE.getSize(accountPathName);
			if (dataLength > 2) {
				dataLength = dataLength - 2;
				byte[] data = new byte[dataLength];
				int res = Common.FileLoadDataCRC(accountPathName, data, data.length);
				if (res >= 0) {
					String content;
					try {
						content = new String(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						return;
					}

					// 解析文件，"="后面为需要的值
					String[] infoArray = content.split("\r\n");
					int readIndex = 0;
					// At least four lines are needed: name, skipped password, type, id. The stored
					// id is replaced by the current UTDID, and the zyeid is read only with exactly
					// five lines. A line with no '=' is taken whole. Example:
					// "UserName=bob\r\nPassword=x\r\nUserType=1\r\nUserID=u\r\nZyEid=z" gives bob,
					// 1 and z.
					if (infoArray.length >= 4) {
						// USER_NAME
						acData.userName = infoArray[readIndex].substring(infoArray[readIndex].indexOf('=') + 1);
						readIndex++;
						// 跳过密码
						readIndex++;
						// USER_TYPE
						acData.userType = infoArray[readIndex].substring(infoArray[readIndex].indexOf('=') + 1);
						readIndex++;
						// USER_ID
						acData.userID = getUserID(ctx);
						readIndex++;
						if (infoArray.length == 5) {
							acData.zyeid = infoArray[readIndex].substring(infoArray[readIndex].indexOf('=') + 1);
						}
					}
				}
			}
		}
	}

	/**
	 * 读取Account数据
	 */
	private void readAccountFromSP(Context ctx, AccountData acData) {
		// USER_ID
		acData.userID = getUserID(ctx);

		// USER_NAME
		acData.userName = SPHelper.getInstance().getString(AccountData.USER_NAME, "");
		// USER_TYPE
		acData.userType = SPHelper.getInstance().getString(AccountData.USER_TYPE, "");
		// USER_NICK
		acData.userNick = SPHelper.getInstance().getString(AccountData.USER_NICK, "");
		//USER_AVATAR
		acData.userAvatar = SPHelper.getInstance().getString(AccountData.USER_AVATAR, "");
		// USER_PHONE
		acData.userPhone = SPHelper.getInstance().getString(AccountData.USER_PHONE, "");

		// ZYEID
		String zyeidBase64 = SPHelper.getInstance().getString(AccountData.USER_ZY, "");
		if (!TextUtils.isEmpty(zyeidBase64)) {
			byte[] bs = BASE64.decode(zyeidBase64);
			if (bs != null) {
				// Decoding uses the same IMEI hashCode as saveAccountToSP.
				Common.DataDecode(bs, bs.length, DeviceInfor.getIMEI().hashCode());
				try {
					String str = new String(bs, "utf-8");
					JSONObject objJson = new JSONObject(str);
					String userZy = objJson.optString(ZyeidJson.ZYEID_USER);
					String zyeid = objJson.optString(ZyeidJson.ZYEID);
					// A zyeid saved for a different user name is dropped here, so acData keeps its
					// default "".
					if (userZy.equals(acData.userName)) {
						acData.zyeid = zyeid;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the first form available: session id, then zyeid, then plain. Example with a token:
	 * zysid=S&usr=bob&rgt=1&p1=ID.
	 */
	private void updateUrlParam() {
		if (hasToken()) {
			mUrlParam = "zysid=" + mUserSSID + "&usr=" + mAccountData.userName + "&rgt=" + mAccountData.userType + "&p1=" + mAccountData.userID;
		} else if (hasZyEid()) {
			mUrlParam = "zyeid=" + mAccountData.zyeid + "&usr=" + mAccountData.userName + "&rgt=" + mAccountData.userType + "&p1=" + mAccountData.userID;
		} else {
			mUrlParam = "usr=" + mAccountData.userName + "&rgt=" + mAccountData.userType + "&p1=" + mAccountData.userID;
		}
	}

	/**
	 * 获取UserID
	 */
	private String getUserID(Context ctx) {
		// 使用UTDID作为用户ID
		return Util.urlEncode(UTDevice.getUtdid(ctx));
	}

	/**
	 * Profile fields default to "" rather than null. The key constants serve both as preference
	 * keys and as backup-file keys.
	 */
	class AccountData {
		/**
		 * Fallback user id, used by readAccount only when no stored profile exists and the UTDID
		 * is empty.
		 */
		public static final String CARD_USER_USER_ID = "ffffffffffffffffffffffff";

		public String userPhone = "";
		public String userID = "";
		public String userName = "";
		public String userType = "";
		public String userNick = "";
		public String userAvatar = "";
		public String zyeid = "";

		static final String USER_NAME = "UserName";
		static final String USER_PASSWORD = "Password";
		static final String USER_TYPE = "UserType";
		static final String USER_ID = "UserID";
		static final String USER_NICK = "Nickname";
		static final String USER_AVATAR = "UserAvatar";
		static final String USER_PHONE = "UserPhone";

		static final String USER_ZYEID = "ZyEid";
		static final String USER_ZY = "UserZy";

		public boolean isVaild() {
			return !TextUtils.isEmpty(userID) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userType);
		}
	}

	/**
	 * Keys read from the JSON passed to updateAccountExtInfo.
	 */
	class AccountExtJson {
		final static String USER_PHONE = "phone";
		final static String USER_NICK = "nick";
		final static String USER_AVATAR = "avatar";
	}

	/**
	 * Keys of the login JSON and of the decrypted token JSON that setAccountToken reads.
	 */
	class TokenJson {
		final static String DES_KEY = "DesKey";
		final static String DATA = "Data";
		final static String FLAG = "flag";
		final static String DEVICES = "device_list";
		final static String SSID = "session_id";
		final static String RSA_KEY = "rsa_public_key";
		/**
		 * Number of leading characters of the model hash compared against device_list entries.
		 */
		final static int MD5_LEN = 10;
	}

	/**
	 * Keys of the JSON stored under AccountData.USER_ZY.
	 */
	class ZyeidJson {
		public static final String ZYEID_USER = "user";
		public static final String ZYEID = "zyeid";
	}

}
