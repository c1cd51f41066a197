package com.torbedor.iReader.thirdAuthor;

/**
 * A third-party platform token as AccessTokenKeeper stores it per platform type.
 */
class AuthAccessToken {
	final String mType;
	String mUid;
	String mAccessToken;
	long mExpiresIn;

	AuthAccessToken(String type) {
		mType = type;
	}
}
