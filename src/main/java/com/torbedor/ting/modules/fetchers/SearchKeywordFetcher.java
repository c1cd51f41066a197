/*
 * Keeps a local autocomplete thesaurus file fresh. When the file is missing or older than seven
 * days, it asks the suggestion endpoint for a download URL, fetches that URL with HttpUtils_2 and
 * overwrites the file.
 */
package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.net.http.HttpUtils_2;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;

import java.io.File;

import org.json.JSONObject;

public class SearchKeywordFetcher {
    public void fetchImpl() throws Exception {
        String path = PATH.getAutoCompleteThesaurus();
        File file = new File(path);
        if (!file.exists() || hasCacheExpired(file)) {
            String url = "http://audio-app.example/app/app.php?ca=Search.GetSuggestion";
            byte[] data = TingHttpUtils.getData(url);
            String jsonStr = new String(data, "utf-8");
            JSONObject json = new JSONObject(jsonStr);
            String thesaurusUrl = json.getString("url");

            byte[] thesaurusData = HttpUtils_2.getData(thesaurusUrl);
            FileUtils.write(path, thesaurusData);

        }
    }

    /**
     * Hands the locked beginFetchSync to ThreadService, so the work leaves the calling thread.
     */
    public void beginFetchAsync() {
        ThreadService.runOnAnyThread(new Runnable() {

            @Override
            public void run() {
                beginFetchSync();
            }
        });
    }

    /**
     * Synchronized, so overlapping calls on one instance run one at a time. Errors are printed and
     * dropped.
     */
    public synchronized void beginFetchSync() {
        try {
            fetchImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasCacheExpired(File cacheF) {
        // Strictly more than seven days (604800000 ms, which fits in an int) counts as expired.
        return (System.currentTimeMillis() - cacheF.lastModified()) > (7 * 24 * 60 * 60 * 1000);
    }
}
