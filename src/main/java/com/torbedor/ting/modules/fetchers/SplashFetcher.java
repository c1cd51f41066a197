/*
 * Downloads the splash-screen list from the service, caches each entry's image in the splash
 * folder under a file named by the MD5 of its picture URL, then saves the raw response bytes as
 * splash_data. getSplashObject later reads that saved response, re-parses it with parse, and picks
 * the entry whose time window contains the current time and whose cached image decodes. getPath is
 * used on both sides, so the download step and the lookup agree on file names.
 */
package com.torbedor.ting.modules.fetchers;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.seldato.util.MD5;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.splash.SplashObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashFetcher extends AbsFetcher {
	private static SplashFetcher mInstance = new SplashFetcher();

	public static SplashFetcher getInstance() {
		return mInstance;
	}

	/**
	 * Returns true unconditionally, so nothing in this class ever skips a fetch.
	 */
	@Override
	protected boolean isNeedFetch() {
		return true;
	}

	@Override
	protected void fetchImpl() throws Exception {
		// The raw bytes are kept in d so the exact response text, not a re-serialised form, is
		// what gets written to splash_data.
		byte[] d = TingHttpUtils
				.getData("http://splash-service.example/app/app.php?ca=Client_Sys.StartScreen");
		String data = new String(d, "utf-8");
		JSONObject object = new JSONObject(data);
		int code = object.getInt("code");
		// With a nonzero code nothing is downloaded and the previously saved splash_data is left
		// as it was.
		if (code == 0) {
			List<SplashObject> results = parse(data);
			// 下载图片
			for (SplashObject splashObject : results) {
				String path = getPath(splashObject);
				File file = new File(path);
				// An image already cached under the same MD5 name is not downloaded again, so
				// entries repeating a pic URL share one file.
				if (file.exists() && file.isFile()) {
					continue;
				}
				HttpUtils_2.downloadData(splashObject.pic, path, null);
			}
			// 保存
			String splashPath = PATH.PATH_BASE_APP + "/splash";
			PATH.createDirectoryIfNotExist(splashPath);
			// Written only after the download loop has finished, so a saved list is not paired
			// with downloads that were never attempted.
			FileUtils.write(splashPath + "/splash_data", d);
		}
	}

	/**
	 * A missing "body", "pic", "begin_time" or "end_time" throws JSONException, while the two link
	 * fields fall back to empty strings through optString.
	 */
	public List<SplashObject> parse(String content) throws JSONException {
		List<SplashObject> results = new ArrayList<SplashObject>();
		JSONObject object = new JSONObject(content);
		JSONArray array = object.getJSONArray("body");
		for (int i = 0, size = array.length(); i < size; i++) {
			JSONObject o = array.getJSONObject(i);
			SplashObject splashObject = new SplashObject();
			splashObject.pic = o.getString("pic");
			splashObject.link_type = o.optString("link_type");
			splashObject.link_value = o.optString("link_value");
			splashObject.begin_time = o.getLong("begin_time");
			splashObject.end_time = o.getLong("end_time");
			results.add(splashObject);
		}
		return results;
	}

	public SplashObject getSplashObject() {
		try {
			String splashPath = PATH.PATH_BASE_APP + "/splash";
			byte[] d = FileUtils.read(splashPath + "/splash_data");
			if (d == null) {
				return null;
			}
			String content = new String(d);
			if (!TextUtils.isEmpty(content)) {
				List<SplashObject> results = parse(content);
				long now = System.currentTimeMillis();
				for (SplashObject splashObject : results) {

					// Times are given in seconds, e.g. 60 becomes 60000 ms. Both ends of the
					// window are exclusive, and the first matching entry in list order whose image
					// can be read wins.
					long begin = splashObject.begin_time * 1000l;
					long end = splashObject.end_time * 1000l;
					if (now > begin && now < end) {
						String path = getPath(splashObject);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// inJustDecodeBounds reads only the image header, so this checks that the
						// cached file is a decodable image without loading its pixels; a missing
						// or unreadable file leaves a non-positive size and the entry is skipped.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, opts);
						if (opts.outWidth > 0 && opts.outHeight > 0) {
							return splashObject;
						}
					}
				}
				return null;
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Also creates the splash folder, so callers can write to the returned path directly.
	 */
	public String getPath(SplashObject splashObject) {
		String splashPath = PATH.PATH_BASE_APP + "/splash";
		PATH.createDirectoryIfNotExist(splashPath);
		return splashPath + "/" + MD5.getMD5(splashObject.pic);
	}

}
