package com.torbedor.iReader.thirdplatform;

/**
 * Told the outcome of a third-party bind: a status code and its data.
 */
public interface IThirdPlatformAV {
	public void onThirdPlatform(int code, Object data);
}
