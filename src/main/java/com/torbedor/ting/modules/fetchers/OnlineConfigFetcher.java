/*
 * Loads the home screen tab list. A cache file younger than 12 hours is parsed and used. Otherwise
 * the list is downloaded, parsed and cached before it is handed to the listener. Any exception
 * hands the listener four built-in tabs. A nonzero server code shows a toast and does not call the
 * listener.
 */
package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.controls.TabItemData;
import com.torbedor.ting.modules.config.PATH;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigFetcher {
    /**
     * Must be set before fetchImpl runs, because every path except a nonzero server code calls it.
     */
    private Action<List<TabItemData>> mOnFetcherListener;

    /**
     * 默认的Tab
     * @return
     */
    private List<TabItemData> getTabsFromDefault() {
        // Used only when an exception is caught in fetchImpl.
        List<TabItemData> list = new ArrayList<TabItemData>();
        list.add(new TabItemData("TS4B4", "精选", "http://audio-app.example/app/app.php?ca=Channel.Index&key=TS4B4", 0));
        list.add(new TabItemData("TS1K1", "分类", "http://audio-app.example/app/app.php?ca=Channel.Index&key=TS1K1", 0));
        list.add(new TabItemData("TS1P1", "排行", "http://audio-app.example/app/app.php?ca=Channel.Index&key=TS1P1", 0));
        list.add(new TabItemData("TS1Z1", "专题", "http://audio-app.example/app/app.php?ca=Topic.Index&key=TS1Z1", 0));
        return list;
    }

    /**
     * Runs on the calling thread, including the network request.
     */
    public void fetchImpl() {
        try {

            List<TabItemData> list = null;

            String path = PATH.getWebHomeTabsPath();
            File file = new File(path);

            // 是否缓存过期
            if (!isExpired(file)) {
                // Returns null when the file cannot be read or the cached JSON carries a nonzero
                // code, and either case falls through to the network.
                list = getTabsFromFile();
            }

            if (list != null) {
                mOnFetcherListener.execute(list);
            } else {
                String url = "http://audio-app.example/app/app.php?ca=Client_Sys.Nav";
                byte[] data = TingHttpUtils.getData(url);
                String jsonStr = new String(data);
                Result<List<TabItemData>> result = parse(jsonStr);
                if (result.code != 0) {
                    AppModule.showToast(result.msg);
                } else {
                    // The raw bytes are cached only after they parse with code 0, so the file only
                    // ever holds a response that parses, and it is written before the listener
                    // runs.
                    FileUtils.write(file.getAbsolutePath(), data); // 缓存
                    mOnFetcherListener.execute(result.body);
                }
            }

        } catch (Exception e) {
            // This also catches exceptions thrown by the listener itself, in which case the
            // listener is called a second time with the defaults.
            mOnFetcherListener.execute(getTabsFromDefault());
        }

    }

    /**
     * Each call starts a new thread, and the listener is then invoked on that thread.
     */
    public void beginFetchSync() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                fetchImpl();
            }
        }).start();

    }

    /**
     * Expired when the file is missing, is not a regular file, or was modified 12 hours (43200000
     * ms) ago or more. A file written 11 hours ago is still used.
     */
    private boolean isExpired(File file) {

        if (!file.exists()) {
            return true;
        }
        if (!file.isFile()) {
            return true;
        }

        if ((System.currentTimeMillis() - file.lastModified()) >= (12 * 60 * 60 * 1000)) {
            return true;
        }

        return false;

    }

    /**
     * 首先尝试从缓存文件得到Tab数据
     * 
     * @return
     */
    private List<TabItemData> getTabsFromFile() {

        List<TabItemData> list = null;

        String path = PATH.getWebHomeTabsPath();
        byte[] data = FileUtils.read(path);

        if (data == null) {
            return null;
        }

        String jsonStr = new String(data);
        Result<List<TabItemData>> result = parse(jsonStr);
        // When the cached JSON had a nonzero code or bad structure, body is null and null is
        // returned.
        list = result.body;

        return list;

    }

    /**
     * Each entry needs "key", "title" and "url". A JSON error becomes code -1 instead of an
     * exception.
     */
    private Result<List<TabItemData>> parse(String jsonStr) {

        Result<List<TabItemData>> result = new Result<List<TabItemData>>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.code = json.getInt("code");
            if (result.code != 0) {
                result.msg = json.getString("msg");
            } else {
                JSONArray array = json.getJSONArray("body");
                ArrayList<TabItemData> data = new ArrayList<TabItemData>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tmpJson = array.getJSONObject(i);
                    String key = tmpJson.getString("key");
                    String text = tmpJson.getString("title");
                    String targetUrl = tmpJson.getString("url");
                    data.add(new TabItemData(key, text, targetUrl, 0));
                }

                result.body = data;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.code = -1;
            result.msg = "导航栏JSON结构错误";
        }

        return result;
    }

    public void setOnFetcherListener(Action<List<TabItemData>> listener) {
        mOnFetcherListener = listener;
    }

}
