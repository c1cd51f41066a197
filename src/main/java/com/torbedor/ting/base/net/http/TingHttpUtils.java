/*
 * Wraps HTTP GET and POST. It appends the app's URL parameters to each request and adds a file
 * cache for GET. Each cached response lives in a temp directory under a file named by the MD5 of
 * the URL. An entry is fresh for five minutes, and an old entry is still used when there is no
 * network.
 */
package com.torbedor.ting.base.net.http;

import com.seldato.util.MD5;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.PATH;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.config.URL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TingHttpUtils {

	public static String DEFAULT_CACHE = PATH.PATH_BASE_APP + "/temp";

	/**
	 * Five minutes: 1000 * 60 * 5 = 300000 ms.
	 */
	private static long CACHE_EXPIRED_TIME = 1000 * 60 * 5;

	public static byte[] getData(String url) throws Exception {
		url = URL.appendURLParam(url);
		LogRoot.debug("tr", "HttpGet:" + url);
		return HttpUtils_2.getData(url);
	}

	public static byte[] getDataWithCache(String url, boolean useCache) throws Exception {
		File file = new File(getCachePath(url, new File(DEFAULT_CACHE)));
		boolean fetching = false;
		try {
			// use cached data while it is fresh or there is no network
			if (useCache) {
				// If the file is missing while offline, the read throws. The catch below then
				// returns null.
				if (!hasCacheExpired(file) || !InternetStateMgr.getInstance(AppModule.getContext()).hasInternet()) {
					return FileUtils.read(file.getAbsolutePath());
				}
			}

			// fetch from the network and refresh the cache
			fetching = true;
			byte[] data = getData(url);
			fetching = false;
			// A null or empty response leaves the cache as it was and falls through to return
			// null.
			if (data != null && data.length != 0) {
				FileUtils.write(file.getAbsolutePath(), data);
				return data;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// When getData itself fails, fetching is still true, so the old cache file stays for
			// later offline use. A failure while reading or writing the cache deletes the file
			// instead.
			if (!fetching) {
				file.delete();
			}
		}

		return null;
	}

	public static byte[] getDataWithCacheOnlyNotNet(String url) throws Exception {
		// With network the cache is skipped and always refreshed. Offline, it is read whatever its
		// age.
		return getDataWithCache(url, !InternetStateMgr.getInstance(AppModule.getContext()).hasInternet());
	}

	public static byte[] postData(String url, Map<String, String> params) throws Exception {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return HttpUtils_2.postData(URL.appendURLParam(url), parameters);
	}

	private static boolean hasCacheExpired(File cacheF) {
		// A missing file reports lastModified 0, so it always counts as expired.
		long interval = System.currentTimeMillis() - cacheF.lastModified();
		if (interval > CACHE_EXPIRED_TIME) {
			return true;
		}

		return false;
	}

	/**
	 * get cache file path + md5(url)
	 */
	public static String getCachePath(String url, File dir) {
		// Creates the cache directory when it is missing, so the later write has a place to go.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		String md5 = MD5.getMD5(url);
		return dir.getAbsolutePath() + "/" + md5;
	}
}
