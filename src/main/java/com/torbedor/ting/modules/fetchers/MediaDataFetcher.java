/*
 * Fetches book and chapter data over HTTP and turns the server's JSON into Book and Chapter
 * objects wrapped in a Result. Each fetch method builds or takes a URL, reads the bytes through
 * TingHttpUtils (with or without its cache), decodes them and hands the text to a matching jsonTo
 * parser. Every parser reads "code" first: a nonzero value copies the server "msg", and zero
 * parses "body", with book objects built by parseBookJson. Errors are not thrown to callers; they
 * become code -1 and a message meant for the user. One eagerly created instance, which holds no
 * other state, is shared through getInstance.
 */
package com.torbedor.ting.modules.fetchers;

import android.text.TextUtils;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.config.URL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体数据抓取类，责任是抓取和解析媒体的章节列表，书籍详情，目录列表等和媒体数据相关的数据
 */
public class MediaDataFetcher {
    /**
     * Created when the class loads; the class has no other fields, so every caller shares it
     * without any setup.
     */
    private static MediaDataFetcher mInstance = new MediaDataFetcher();

    public static MediaDataFetcher getInstance() {
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private MediaDataFetcher() {}

    /**
     * 获取章节列表
     * 
     * @param bookId 书籍id
     * @param from 开始index，3表示【3】，即第四章
     * @param to 结束index，3表示【3】,即第四章
     * @return
     */
    public Result<List<Chapter>> fetchChapters(String bookId, int from, int to, boolean cache,
            boolean isDownLoad) {

        // Starts with the Result defaults and is replaced whole by the parser's result, so it is
        // kept only when an exception is caught below.
        Result<List<Chapter>> result = new Result<List<Chapter>>();
        // 获取时从1开始，这里服务器从1开始
        from++;
        // Callers pass zero-based indexes but the server counts from 1: from 0 and to 9 request
        // chapters 1 to 10, and the parser is handed 0 and 9 back.
        to++;
        try {
            String url = URL.getChapterList(bookId, from, to, isDownLoad);
            byte[] data = TingHttpUtils.getDataWithCache(url, cache);
            String jsonStr = new String(data);

            // 读取成功，解析json
            result = jsonToChapters(jsonStr, from - 1, to - 1);
        } catch (Exception e) {
            // Catches failures from the URL, the network or null data, since jsonToChapters
            // handles its own JSON errors.
            result.code = -1;
            result.msg = "获取章节列表失败，请检查网络";
        }

        return result;

    }
    /**
     * Reads through the HTTP cache by default.
     */
    public Result<Book> fetchBookDetail(String bookId) {
    	return fetchBookDetail(bookId, true);
    }
    /**
     * 获取书籍详情
     * 
     * @param bookId
     * @return
     */
    public Result<Book> fetchBookDetail(String bookId, boolean cache) {
        String url = URL.getBookDetailJsonUrl(bookId);
        Result<Book> result = new Result<Book>();
        try {
            byte[] data = TingHttpUtils.getDataWithCache(url, cache);
            // Decoded as UTF-8; any exception, including an encoding error, is reported as code
            // -1.
            String jsonStr = new String(data, "utf-8");
            result = jsonToBook(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.msg = "获取书籍信息失败，请检查网络";
        }
        return result;

    }

    /**
     * Always asks the network, using TingHttpUtils.getData, for a caller-supplied URL whose body
     * is a plain array of books.
     */
    public Result<List<Book>> fetchBooks(String url) {
        Result<List<Book>> result = new Result<List<Book>>();
        try {
            byte[] data = TingHttpUtils.getData(url);
            String jsonStr = new String(data, "utf-8");
            result = jsonToBooks(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.msg = "获取猜你喜欢信息失败，请检查网络";
        }

        return result;

    }

    public ResultCustom fetchCustom(String url) {
        ResultCustom result = new ResultCustom();
        try {
            // Unlike fetchBooks, this always reads through the HTTP cache.
            byte[] data = TingHttpUtils.getDataWithCache(url, true);
            String jsonStr = new String(data, "utf-8");
            result = jsonToCustom(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
            result.msg = "获取猜你喜欢信息失败，请检查网络";
        }

        return result;

    }

    /**
     * Expects a "body" object with "title", "more_url" and a "books" array. If one book fails to
     * parse, code becomes -1 but body may already hold the books parsed before it, so callers must
     * check code before reading body.
     */
    private ResultCustom jsonToCustom(String jsonStr) {
        ResultCustom result = new ResultCustom();

        if (TextUtils.isEmpty(jsonStr)) {
            result.code = -1;
            result.msg = "书籍信息数据为空";
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);

                // The server code is stored first; if code is nonzero and "msg" is missing, the
                // JSONException turns it into -1.
                result.code = json.getInt("code");
                if (result.code != 0) {
                    result.msg = json.getString("msg");
                } else {
                    JSONObject customJson = json.getJSONObject("body");
                    result.title = customJson.getString("title");
                    result.url = customJson.getString("more_url");
                    JSONArray bookArray = customJson.getJSONArray("books");
                    result.body = new ArrayList<Book>();
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookJson = bookArray.getJSONObject(i);
                        result.body.add(parseBookJson(bookJson));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.code = -1;
                result.msg = "书籍信息JSON结构不正确";
            }
        }

        return result;
    }

    /**
     * Expects "body" to be the array itself. The list is assigned only after every entry parses,
     * so body stays null on a JSON error.
     */
    public Result<List<Book>> jsonToBooks(String jsonStr) {
        Result<List<Book>> result = new Result<List<Book>>();

        if (TextUtils.isEmpty(jsonStr)) {
            result.code = -1;
            result.msg = "书籍信息数据为空";
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.code != 0) {
                    result.msg = json.getString("msg");
                } else {
                    JSONArray bookArray = json.getJSONArray("body");
                    List<Book> list = new ArrayList<Book>();
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject bookJson = bookArray.getJSONObject(i);
                        list.add(parseBookJson(bookJson));
                    }
                    result.body = list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.code = -1;
                result.msg = "书籍信息JSON结构不正确";
            }
        }

        return result;
    }

    /**
     * Expects "body" to be a single book object, parsed with parseBookJson.
     */
    public Result<Book> jsonToBook(String jsonStr) {
        Result<Book> result = new Result<Book>();

        if (TextUtils.isEmpty(jsonStr)) {
            result.code = -1;
            result.msg = "书籍信息数据为空";
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.code != 0) {
                    result.msg = json.getString("msg");
                } else {
                    JSONObject body = json.getJSONObject("body");
                    result.body = parseBookJson(body);
                }
            } catch (JSONException e) {
                result.code = -1;
                result.msg = "书籍信息JSON结构不正确";
            }
        }

        return result;
    }

    /**
     * Keys read with get are required, so a missing one throws JSONException to the calling
     * parser. Keys read with opt are optional: author defaults to an empty string, pv to 0, and
     * the time and price fields to optString's default. Every book is marked ONLINE.
     */
    private Book parseBookJson(JSONObject bodyJson) throws JSONException {

        Book book = new Book();
        book.setTitle(bodyJson.getString("name"));
        book.setAuthor(bodyJson.optString("author", ""));
        book.setBookId(bodyJson.getString("book_id"));
        book.setDeclaimer(bodyJson.getString("player"));
        book.setFrom(Book.BookFrom.ONLINE);
        book.setMaxChapterCount(bodyJson.getInt("chapter_count"));
        book.setSerial(bodyJson.getInt("finish_state_code"));
        book.setSerialStatus(bodyJson.getString("finish_state_name"));
        book.setPrice(bodyJson.getString("price"));
        book.setIntroduce(bodyJson.getString("description"));
        book.setCoverUrl(bodyJson.getString("pic_url"));
        book.setMaxQuality(bodyJson.getInt("max_quality"));
        book.create_time = bodyJson.optString("create_time");
        // When update_time is absent it takes create_time, which may itself be the optString
        // default.
        book.update_time = bodyJson.optString("update_time", book.create_time);
        book.origi_price = bodyJson.optString("origi_price");
        book.final_price = bodyJson.optString("final_price");
        book.limit_days = bodyJson.optString("limit_days");
        book.pv = bodyJson.optLong("pv");

        return book;

    }

    /**
     * 章节列表数据解析
     * 
     * @param jsonStr
     * @return
     */
    public Result<List<Chapter>> jsonToChapters(String jsonStr, int from, int to) {
        // The from and to arguments are zero-based and inclusive, and only the first to - from + 1
        // entries of "list" are read. If the list is shorter, getJSONObject throws and the result
        // is code -1. Standard-quality chapters come first; when "hq" is Y, a second pass adds the
        // same chapters in high quality, so the list holds twice as many entries.
        Result<List<Chapter>> result = new Result<List<Chapter>>();

        if (TextUtils.isEmpty(jsonStr)) {
            result.code = -1;
            result.msg = "章节数据为空";
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.code != 0) {
                    result.msg = json.getString("msg");
                } else {
                    JSONObject bodyJson = json.getJSONObject("body");
                    JSONArray chapterArray = bodyJson.getJSONArray("list");
                    List<Chapter> chapters = new ArrayList<Chapter>();
                    // Inclusive count: from 0 and to 9 give 10, or 20 chapters in all when the
                    // high-quality pass runs.
                    int size = to - from + 1;

                    for (int i = 0; i < size; i++) {
                        Chapter chapter = new Chapter();
                        chapter.setQuality(Quality.S);
                        JSONObject tmpJson = chapterArray.getJSONObject(i);
                        // The server id is one-based, so id 4 is stored as chapter index 3.
                        chapter.setChapterIndex(tmpJson.getInt("id") - 1);
                        chapter.setChapterTitle(tmpJson.getString("title"));
                        // The server's seconds are converted to milliseconds, so 90 becomes 90000.
                        chapter.setDuration(tmpJson.getInt("duration") * 1000);
                        chapter.setFileSize(tmpJson.getLong("size_16"));
                        chapter.setAsset(tmpJson.getString("asset"));
                        chapters.add(chapter);
                    }

                    // Without an "hq" key, only standard-quality chapters are returned.
                    if (bodyJson.has("hq")) {
                        String hqFlag = bodyJson.getString("hq");

                        // The comparison ignores case, so "y" and "Y" both add the high-quality
                        // entries from size_64.
                        if ("Y".equalsIgnoreCase(hqFlag)) {
                            for (int i = 0; i < size; i++) {
                                Chapter chapter = new Chapter();
                                chapter.setQuality(Quality.H);
                                JSONObject tmpJson = chapterArray.getJSONObject(i);
                                chapter.setChapterIndex(tmpJson.getInt("id") - 1);
                                chapter.setChapterTitle(tmpJson.getString("title"));
                                chapter.setDuration(tmpJson.getInt("duration") * 1000);
                                chapter.setFileSize(tmpJson.getLong("size_64"));
                                chapter.setAsset(tmpJson.getString("asset"));
                                chapters.add(chapter);
                            }
                        }
                    }

                    result.body = chapters;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                result.code = -1;
                result.msg = "章节列表JSON结构不正确";
            }

        }
        return result;

    }

}
