/*
 * Stores access tokens for several providers in one SharedPreferences file. Each key is prefixed
 * with the provider type and an underscore, so the providers do not collide. When the context is
 * non-null, readAccessToken returns a token object even if nothing was stored, with empty strings
 * and 0 as defaults. Callers therefore need isValid to tell a stored token from an absent one.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.SharedPreferences;

class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "ThirdAuthorAndroidKeeper";
	private static final String KEY_UID = "ThirdAuthorAndroidKeeperUid";
	private static final String KEY_ACCESS_TOKEN = "ThirdAuthorAndroidKeeperAccessToken";
	private static final String KEY_EXPIRES_IN = "ThirdAuthorAndroidKeeperExpiresIn";
	private static final String KEY_OPENID = "ThirdAuthorAndroidKeeperOpenId";
	
	protected static void writeAccessToken(Context context, String type, AuthAccessToken accessToken) {
		if (context == null || accessToken == null) {
			return;
		} else {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(type + "_" + KEY_UID, accessToken.mUid);
			editor.putString(type + "_" + KEY_ACCESS_TOKEN, accessToken.mAccessToken);
			// Only uid, token and expiry are written here; the open id key is reset by
			// clear(context, type) but never written.
			editor.putLong(type + "_" + KEY_EXPIRES_IN, accessToken.mExpiresIn);
			// commit writes synchronously on the calling thread before returning.
			editor.commit();
		}
	}

	protected static AuthAccessToken readAccessToken(Context context, String type) {
		if (context == null) {
			return null;
		} else {
			// type is both passed to the token and used as the key prefix, so it must match the
			// type used when writing.
			AuthAccessToken token = new AuthAccessToken(type);
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			token.mUid = pref.getString(type + "_" + KEY_UID, "");
			token.mAccessToken = pref.getString(type + "_" + KEY_ACCESS_TOKEN, "");
			token.mExpiresIn = pref.getLong(type + "_" + KEY_EXPIRES_IN, 0);
			return token;
		}
	}

	protected static void clear(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Wipes every provider's entries in the file, unlike the overload below, which
			// overwrites one provider's keys with empty values and 0 rather than removing them.
			editor.clear();
			editor.commit();
		}
	}
	
	protected static void clear(Context context, String type) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(type + "_" + KEY_UID, "");
			editor.putString(type + "_" + KEY_ACCESS_TOKEN, "");
			editor.putLong(type + "_" + KEY_EXPIRES_IN, 0);
			editor.putString(type + "_" + KEY_OPENID, "");
			editor.commit();
		}
	}
	
	protected static final boolean isValid(AuthAccessToken token) {
		// Only a non-empty uid makes a token valid; the access token and expiry are not checked.
		if (token == null || token.mUid == null || token.mUid.equals("")) {
			return false;
		} else {
			return true;
		}
	}
}
