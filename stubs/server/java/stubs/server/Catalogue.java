// Stand-in for the catalogue and app API (audio.example, audio-app.example, app.example,
// books.example, search.example, splash-service.example, listen.example, audiobooks.example,
// ting.app.example, api.example, time.example, pay.example and the other page hosts), the audio
// files its download URLs point to, the billing calls (Down.DownloadChapter,
// Down.BatchDownloadChapter, order and recharge pages) and the DRM token service (Down.GetToken).
// Answers are computed from stubs/server/data/catalogue.json: chapter i of a book is free when
// i <= free_chapters, plays audio_files[(i - 1) % n], and counts as bought only after
// StubServers.setPaid. Billing answers unpaid for the rest; the DRM token service always refuses.
// The app update check offers the update set by StubServers.offerUpdate (else none) and serves its APK.
// Web pages get a plain HTML page.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

final class Catalogue {
    /** An 8x8 grey PNG, served for every picture (covers, splash, avatars, icons). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mOYiQMwDC0JANZccsHYDSvGAAAAAElFTkSuQmCC");
    private static final String API = "http://audio.example/app/app.php?ca=";

    private Catalogue() {
    }

    @SuppressWarnings("unchecked")
    static void load(Map<String, Object> st) throws Exception {
        // A second load would append the seed comments again, so once the catalogue is present the
        // state is left as it is.
        if (st.containsKey("catalogue")) return;
        Map<String, Object> data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(StubServers.DATA.resolve("catalogue.json")), StandardCharsets.UTF_8));
        List<Map<String, Object>> comments = StubServers.list(st, "comments");
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("comments")) {
            addComment(comments, (String) c.get("book_id"), "", (String) c.get("user_nick"), (String) c.get("content"));
            // addComment always starts agree at 0, so the seeded like count is copied onto the
            // entry just appended.
            comments.get(comments.size() - 1).put("agree", c.get("agree"));
        }
        st.put("catalogue", data);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data() {
        return (Map<String, Object>) StubServers.state().get("catalogue");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> all(String name) {
        return (List<Map<String, Object>>) data().get(name);
    }

    private static Map<String, Object> book(String id) {
        for (Map<String, Object> b : all("books")) {
            if (b.get("book_id").equals(id)) return b;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> chapters(Map<String, Object> b) {
        return (List<Map<String, Object>>) b.get("chapters");
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    private static boolean free(Map<String, Object> b, int cid) {
        return cid <= num(b.get("free_chapters"));
    }

    private static boolean open(Map<String, Object> b, int cid) {
        return free(b, cid) || StubServers.list(StubServers.state(), "paid").contains(b.get("book_id") + "/" + cid);
    }

    private static String audioFile(int cid) {
        List<?> files = (List<?>) data().get("audio_files");
        // Chapters cycle through the files; with 3 files, chapter 4 gives (4 - 1) % 3 = 0 and
        // plays the same file as chapter 1.
        return (String) files.get((cid - 1) % files.size());
    }

    private static String audioUrl(Map<String, Object> b, int cid) {
        return "http://audio.example/audio/" + b.get("book_id") + "/" + cid + ".mp3";
    }

    private static Map<String, Object> bookJson(Map<String, Object> b) {
        int state = num(b.get("finish_state_code"));
        return Json.obj("book_id", b.get("book_id"), "name", b.get("name"), "author", b.get("author"), "player", b.get("player"),
                "chapter_count", chapters(b).size(), "finish_state_code", state, "finish_state_name", state == 1 ? "已完结" : "连载中",
                "price", b.get("price"), "description", b.get("description"),
                "pic_url", "http://audio.example/img/book_" + b.get("book_id") + ".png", "max_quality", b.get("max_quality"),
                "create_time", b.get("create_time"), "update_time", b.get("update_time"), "pv", b.get("pv"));
    }

    private static List<Object> booksJson(List<Map<String, Object>> books) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> b : books) l.add(bookJson(b));
        return l;
    }

    private static List<Map<String, Object>> byPv(String except, int limit) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> b : all("books")) {
            if (!b.get("book_id").equals(except)) l.add(b);
        }
        // Negating pv sorts the most-listened books first; List.sort is stable, so books with
        // equal pv keep their catalogue order.
        l.sort(Comparator.comparingInt(b -> -num(b.get("pv"))));
        return l.subList(0, Math.min(limit, l.size()));
    }

    @SuppressWarnings("unchecked")
    static void handle(StubServers.Req r) throws Exception {
        if (r.path.startsWith("/audio/")) {
            audio(r);
        } else if (r.path.startsWith("/apk/") && StubServers.state().containsKey("apk")) {
            StubServers.send(r.ex, 200, "application/vnd.android.package-archive", ((Supplier<byte[]>) StubServers.state().get("apk")).get());
        } else if (r.path.startsWith("/img/") || r.path.endsWith(".png")) {
            StubServers.send(r.ex, 200, "image/png", PNG);
        } else if (r.path.equals("/data/keywords.txt")) {
            Set<Object> words = new LinkedHashSet<>();
            for (Map<String, Object> b : all("books")) {
                words.add(b.get("name"));
                words.add(b.get("author"));
                words.add(b.get("player"));
            }
            StubServers.send(r.ex, 200, "text/plain; charset=utf-8",
                    (String.join("\n", words.toArray(new String[0])) + "\n").getBytes(StandardCharsets.UTF_8));
        } else if (r.path.equals("/r/drm/getTimeStamp")) {
            r.reply(0, "", Json.obj("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)));
        } else if (r.path.endsWith("/app.php")) {
            api(r, r.p("ca"));
        } else if (r.method.equals("GET") || r.method.equals("HEAD")) {
            r.html(r.host + r.path, "<p>Plain page.</p>");
        } else {
            StubServers.send(r.ex, 404, "text/plain", new byte[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private static void api(StubServers.Req r, String ca) throws Exception {
        Map<String, Object> b;
        switch (ca) {
            case "Client_Book.Detail":
                b = book(r.p("id"));
                if (b == null) r.reply(1, "书籍不存在", null);
                else r.reply(0, "", bookJson(b));
                return;
            case "Client_Book.ChapterList": {
                b = book(r.p("id"));
                if (b == null) {
                    r.reply(1, "书籍不存在", null);
                    return;
                }
                int n = chapters(b).size();
                // The range is clamped to 1..n; when begin ends up above end, the loop does not
                // run and the list is empty while total still reports n.
                int begin = Math.max(1, r.i("begin", 1));
                int end = Math.min(n, r.i("end", n));
                List<Object> list = new ArrayList<>();
                for (int cid = begin; cid <= end; cid++) {
                    Map<String, Object> c = chapters(b).get(cid - 1);
                    // Both size fields report the byte length of the one shared file, whatever
                    // quality is asked for.
                    long size = Files.size(StubServers.DATA.resolve("audio").resolve(audioFile(cid)));
                    list.add(Json.obj("id", cid, "title", c.get("title"), "duration", c.get("duration"), "size_16", size,
                            "size_64", size, "asset", free(b, cid) ? "免费" : open(b, cid) ? "已购买" : b.get("chapter_price")));
                }
                r.reply(0, "", Json.obj("total", n, "hq", num(b.get("max_quality")) == 1 ? "Y" : "N", "list", list));
                return;
            }
            case "Client_Book.ChapterCount": {
                Map<String, Object> counts = Json.obj();
                for (String id : r.p("bookIds").split(",")) {
                    b = book(id);
                    if (b != null) counts.put(id, chapters(b).size());
                }
                r.reply(0, "", counts);
                return;
            }
            case "Client_User.GuessLike":
                r.reply(0, "", booksJson(byPv("", r.i("num", 6))));
                return;
            case "Client_Book.CustomBooks": {
                // Related books: same category first, then the most listened.
                Map<String, Object> of = book(r.p("bookId"));
                List<Map<String, Object>> l = byPv(r.p("bookId"), Integer.MAX_VALUE);
                if (of != null) l.sort(Comparator.comparingInt(x -> x.get("category").equals(of.get("category")) ? 0 : 1));
                r.reply(0, "", Json.obj("title", "听过这本书的人还听过", "more_url", API + "Book.Related&bookId=" + r.p("bookId"),
                        "books", booksJson(l.subList(0, Math.min(Math.max(0, r.i("num", 6)), l.size())))));
                return;
            }
            case "Client_Book.Share": {
                b = book(r.p("bookId"));
                // chapterIndex counts from 0, so an index of 0 (also the default) means chapter 1.
                int cid = r.i("chapterIndex", 0) + 1;
                if (b == null || cid < 1 || cid > chapters(b).size()) {
                    r.reply(1, "书籍不存在", null);
                    return;
                }
                String page = "http://www.share-app.example/book?id=" + b.get("book_id");
                r.reply(0, "", Json.obj("play_url", open(b, cid) ? audioUrl(b, cid) : page, "target_url", page));
                return;
            }
            case "Client_Comment.List": {
                List<Map<String, Object>> l = comments(r.p("bookId"), "");
                if ("hot".equals(r.p("type"))) l.sort(Comparator.comparingInt(c -> -num(c.get("agree"))));
                int size = Math.max(1, r.i("size", 10));
                int page = Math.max(1, r.i("page", 1));
                // With 25 comments and size 10, page 3 gives indices 20..25 (5 items) and
                // totalPage (25 + 9) / 10 = 3; page 4 clamps to 25..25, an empty list.
                List<Map<String, Object>> part = l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
                r.reply(0, "", Json.obj("list", new ArrayList<>(part), "page", Json.obj("totalRecord", l.size(),
                        "currentPage", page, "pageSize", size, "totalPage", (l.size() + size - 1) / size)));
                return;
            }
            case "Client_Comment.Add": {
                String parent = r.p("cmntId");
                Map<String, Object> p = parent.isEmpty() ? null : comment(parent);
                if (book(r.p("bookId")) == null || !parent.isEmpty() && (p == null || !p.get("book_id").equals(r.p("bookId")))) {
                    r.reply(1, "评论对象不存在", null);
                } else if (r.p("content").trim().isEmpty()) {
                    r.reply(2, "评论内容不能为空", null);
                } else {
                    List<Map<String, Object>> all = StubServers.list(StubServers.state(), "comments");
                    String nick = r.p("usr").isEmpty() ? "听友" : r.p("usr");
                    Map<String, Object> c;
                    synchronized (all) {
                        c = addComment(all, r.p("bookId"), parent, nick, r.p("content").trim());
                        if (p != null) p.put("reply", num(p.get("reply")) + 1);
                    }
                    r.reply(0, "ok", Json.obj("id", c.get("id")));
                }
                return;
            }
            case "Comment.ClickLike": {
                Map<String, Object> c = comment(r.p("cmntId"));
                if (c == null || !c.get("book_id").equals(r.p("bookId"))) {
                    r.reply(1, "评论不存在", null);
                } else {
                    synchronized (StubServers.list(StubServers.state(), "comments")) {
                        c.put("agree", num(c.get("agree")) + 1);
                    }
                    r.reply(0, "ok", null);
                }
                return;
            }
            case "Client_Sys.Nav": {
                List<Object> tabs = new ArrayList<>();
                for (Map<String, Object> t : all("tabs")) {
                    tabs.add(Json.obj("key", t.get("key"), "title", t.get("title"),
                            "url", "http://audio-app.example/app/app.php?ca=Channel.Index&key=" + t.get("key")));
                }
                r.reply(0, "", tabs);
                return;
            }
            case "Client_Sys.StartScreen": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : all("splash")) {
                    Map<String, Object> m = Json.obj();
                    m.putAll(s);
                    m.put("pic", "http://splash-service.example/img/" + s.get("pic"));
                    l.add(m);
                }
                r.reply(0, "", l);
                return;
            }
            case "Client_Sys.Update": {
                Object u = StubServers.state().getOrDefault("update", data().get("update"));
                if (u == null) r.reply(1, "已是最新版本", null);
                else r.reply(0, "", u);
                return;
            }
            case "Client_Sys.BroadCast":
                r.reply(0, "", all("notices"));
                return;
            case "Search.GetSuggestion":
                r.json(Json.obj("code", 0, "url", "http://audio-app.example/data/keywords.txt"));
                return;
            case "Client_Topic.Detail":
                for (Map<String, Object> t : all("topics")) {
                    if (t.get("id").equals(r.p("id"))) {
                        r.reply(0, "", Json.obj("detail_url", "http://listen.example/app/app.php?ca=Topic.Page&id=" + t.get("id"),
                                "pic_url", "http://listen.example/img/topic_" + t.get("id") + ".png"));
                        return;
                    }
                }
                r.reply(1, "专题不存在", null);
                return;
            case "Down.DownloadChapter":
            case "Down.BatchDownloadChapter":
                order(r, ca.equals("Down.DownloadChapter"));
                return;
            case "Down.GetToken":
                // Licence server stand-in: it grants no token.
                r.reply(403, "没有获取授权的权限", null);
                return;
            default:
                page(r, ca);
        }
    }

    /**
     * Billing: free or bought chapters get their audio URL, any other answers unpaid with an order
     * page. The app's calls carry no user on these hosts, so every caller counts as signed in.
     */
    private static void order(StubServers.Req r, boolean single) throws Exception {
        Map<String, Object> b = book(r.p("id"));
        int first = single ? r.i("cid", 0) : r.i("scid", 0);
        int last = single ? first : r.i("ecid", 0);
        if (b == null || first < 1 || last < first || last > chapters(b).size()) {
            r.reply(1, "章节不存在", null);
            return;
        }
        boolean allFree = true;
        boolean allOpen = true;
        List<Object> urls = new ArrayList<>();
        for (int cid = first; cid <= last; cid++) {
            allFree &= free(b, cid);
            allOpen &= open(b, cid);
            urls.add(audioUrl(b, cid));
        }
        if (!allOpen) urls.clear();
        String orderUrl = "http://pay.example/zybook3/app/app.php?ca=Order.Chapter&id=" + b.get("book_id") + "&scid=" + first + "&ecid=" + last;
        // A single chapter gets one URL string, or "" when it is locked; a batch gets the list,
        // which was emptied above if any chapter in the range is locked.
        Object down = single ? (allOpen ? urls.get(0) : "") : urls;
        r.reply(0, allOpen ? "" : "未购买", Json.obj("isFree", allFree, "isLogin", true, "asset", allOpen, "downUrl", down,
                "orderUrl", orderUrl, "audioType", "mp3"));
    }

    /** Audio files with Range support; chapters that are neither free nor bought are refused. */
    private static void audio(StubServers.Req r) throws Exception {
        String[] part = r.path.split("/");
        Map<String, Object> b = part.length == 4 ? book(part[2]) : null;
        int cid = -1;
        try {
            cid = Integer.parseInt(part[3].replace(".mp3", ""));
        } catch (RuntimeException e) {
            // answered as not found below
        }
        if (b == null || cid < 1 || cid > chapters(b).size()) {
            StubServers.send(r.ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (!open(b, cid)) {
            StubServers.send(r.ex, 403, "text/plain", "not bought".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(StubServers.DATA.resolve("audio").resolve(audioFile(cid)));
        String range = r.ex.getRequestHeaders().getFirst("Range");
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.matches("bytes=\\d*-\\d*")) {
            StubServers.send(r.ex, 200, "audio/mpeg", all);
            return;
        }
        String[] se = range.substring(6).split("-", -1);
        long from;
        long to;
        if (se[0].isEmpty()) {
            // A suffix range takes the last N bytes: "bytes=-500" on a 2000-byte file gives
            // 1500..1999, and N larger than the file starts at 0.
            from = Math.max(0, all.length - Long.parseLong(se[1]));
            to = all.length - 1;
        } else {
            from = Long.parseLong(se[0]);
            // An end past the file is cut to the last byte, so "bytes=100-99999" on 2000 bytes
            // serves 100..1999.
            to = se[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Long.parseLong(se[1]));
        }
        if (from >= all.length || from > to) {
            r.ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            StubServers.send(r.ex, 416, "text/plain", new byte[0]);
            return;
        }
        r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        byte[] slice = new byte[(int) (to - from + 1)];
        System.arraycopy(all, (int) from, slice, 0, slice.length);
        StubServers.send(r.ex, 206, "audio/mpeg", slice);
    }

    private static Map<String, Object> addComment(List<Map<String, Object>> all, String bookId, String parent, String nick, String text) {
        synchronized (all) {
            // Ids are the list length plus one; they stay unique because comments are only ever
            // appended.
            Map<String, Object> c = Json.obj("id", String.valueOf(all.size() + 1), "book_id", bookId, "parent", parent,
                    "user_nick", nick, "content", text, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                    "agree", 0, "reply", 0, "avatar", "http://audio.example/img/avatar.png");
            all.add(c);
            return c;
        }
    }

    private static Map<String, Object> comment(String id) {
        List<Map<String, Object>> all = StubServers.list(StubServers.state(), "comments");
        synchronized (all) {
            for (Map<String, Object> c : all) {
                if (c.get("id").equals(id)) return c;
            }
        }
        return null;
    }

    /** The comments on a book (parent "") or the replies to one comment, newest first. */
    private static List<Map<String, Object>> comments(String bookId, String parent) {
        List<Map<String, Object>> all = StubServers.list(StubServers.state(), "comments");
        List<Map<String, Object>> l = new ArrayList<>();
        synchronized (all) {
            for (int k = all.size() - 1; k >= 0; k--) {
                Map<String, Object> c = all.get(k);
                if (c.get("book_id").equals(bookId) && c.get("parent").equals(parent)) l.add(c);
            }
        }
        return l;
    }

    /** The pages the WebViews load: plain HTML, with the catalogue data the page is about. */
    private static void page(StubServers.Req r, String ca) throws Exception {
        StringBuilder h = new StringBuilder();
        String title = ca.isEmpty() ? r.host : ca;
        String key = r.p("keyword").toLowerCase();
        Map<String, Object> b = book(r.p("id").isEmpty() ? r.p("bookId") : r.p("id"));
        if (ca.equalsIgnoreCase("Search.Result") || ca.equals("Channel.Index") || ca.equals("Search.Index")) {
            h.append("<ul>");
            for (Map<String, Object> x : all("books")) {
                String text = (x.get("name") + " " + x.get("author") + " " + x.get("player") + " " + x.get("description")).toLowerCase();
                if (!ca.equals("Search.Result") || !key.isEmpty() && text.contains(key)) {
                    h.append("<li><a href=\"").append(API).append("Book.GetBookInfo&id=").append(x.get("book_id")).append("\">")
                            .append(StubServers.esc(x.get("name"))).append("</a> ").append(StubServers.esc(x.get("author"))).append("</li>");
                }
            }
            h.append("</ul>");
        } else if (ca.equals("Topic.Page")) {
            for (Map<String, Object> t : all("topics")) {
                if (!t.get("id").equals(r.p("id"))) continue;
                title = (String) t.get("title");
                for (Object id : (List<?>) t.get("books")) {
                    h.append("<p>").append(StubServers.esc(book((String) id).get("name"))).append("</p>");
                }
            }
        } else if ((ca.equals("Book.GetBookInfo") || ca.equals("Order.Chapter")) && b != null) {
            title = (String) b.get("name");
            h.append("<p>").append(StubServers.esc(b.get("description"))).append("</p><ol>");
            int first = ca.equals("Order.Chapter") ? r.i("scid", 1) : 1;
            int last = ca.equals("Order.Chapter") ? r.i("ecid", first) : chapters(b).size();
            for (int cid = Math.max(1, first); cid <= Math.min(last, chapters(b).size()); cid++) {
                h.append("<li>").append(StubServers.esc(chapters(b).get(cid - 1).get("title")))
                        .append(open(b, cid) ? "" : " - " + StubServers.esc(b.get("chapter_price"))).append("</li>");
            }
            h.append("</ol>");
            if (ca.equals("Order.Chapter")) h.append("<p>Unpaid. This stand-in takes no payment.</p>");
        } else if (ca.equalsIgnoreCase("comment.List") || ca.equals("Comment.Detail")) {
            Map<String, Object> c = comment(r.p("cmntId"));
            List<Map<String, Object>> l = c != null ? comments((String) c.get("book_id"), (String) c.get("id")) : comments(r.p("bookId"), "");
            if (c != null) h.append("<p>").append(StubServers.esc(c.get("user_nick") + ": " + c.get("content"))).append("</p>");
            for (Map<String, Object> x : l) {
                h.append("<p>").append(StubServers.esc(x.get("user_nick") + ": " + x.get("content"))).append("</p>");
            }
        } else if (ca.equals("Recharge.Entry")) {
            h.append("<p>This stand-in takes no payment.</p>");
        } else {
            h.append("<p>Plain page.</p>");
        }
        r.html(title, h.toString());
    }
}
