/*
 * Makes one uncached request to the category endpoint and returns its integer "body" in a Result.
 * Any failure, including network errors, gives code -1.
 */
package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.base.net.http.TingHttpUtils;

import org.json.JSONObject;

public class OnlineOtherFetcher {
    public Result<Integer> fetch() {
        Result<Integer> result = new Result<Integer>();

        try {

            String url = "http://audio-app.example/app/app.php?ca=Client.CategoryHasNew";
            byte[] data = TingHttpUtils.getData(url);
            JSONObject json = new JSONObject(new String(data));
            result.code = json.getInt("code");
            if (result.code != 0) {
                result.msg = json.getString("msg");
            } else {
                // Body must be an integer, or the exception gives code -1.
                result.body = json.getInt("body");
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.msg = "请求失败，请检查网络";
        }

        return result;

    }
}
