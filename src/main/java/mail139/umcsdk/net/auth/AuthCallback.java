package mail139.umcsdk.net.auth;

/**
 * 登陆请求结果回调
 *
 */
public abstract class AuthCallback {
	
	/**
	 * 登陆结果
	 * 
	 * @param success
	 * @param resultCode
	 * @param desc
	 * @param uniqueId
	 * @param accessToken
	 * @param accessTokenExpires
	 * @param account
	 * @param passid
	 * @param expandParams
	 */
	public abstract void onAuthResult(boolean success, String resultCode, String desc, String uniqueId, String accessToken, String accessTokenExpires, String account, String passid, String expandParams);

}
