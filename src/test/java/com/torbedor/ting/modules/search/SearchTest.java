/*
 * Runs the search screen from end to end under Robolectric, with stub servers started before each
 * test and stopped after it. Each screen test launches the main screen through ScreenDriver, taps
 * the right toolbar button and takes the SearchActivity that opens. It checks the results page
 * only through the URL last loaded into that screen's WebView: the query carries the call name,
 * the keyword and, in the "books" parameter, the matching shelf books as JSON. The search history
 * file under the libs directory is shared by the screen, SearchService and the assertions, so
 * reading it after a step shows what that step added or removed.
 */
package com.torbedor.ting.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.ting.ScreenDriver;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.webview.JavaScript;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.playlist.PlayListFrameActivity;
import com.torbedor.tingreader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** Search from the main head toolbar: results with shelf books, history; the local shelf search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Fresh stub servers for every test, stopped again in stopServers, so no test inherits a
     * server or its request log from the one before.
     */
    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /**
     * Reads the whole history file as text, with one newline-terminated entry per search. A null
     * read is turned into an empty string, so the startsWith, contains and equals checks below
     * still run when no history has been written.
     */
    private static String history() {
        byte[] data = FileUtils.read(PATH.getLibsDir() + "/searchhistory.csv");
        return data == null ? "" : new String(data);
    }

    /**
     * Parses the JSON sent to the results page in its "books" query parameter.
     * Uri.getQueryParameter decodes percent-escapes, so the JSON comes back exactly as the screen
     * encoded it. This fails if no page has loaded yet or the parameter is absent.
     */
    private static JSONObject shelfPart(WebView web) throws Exception {
        return new JSONObject(Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("books"));
    }

    /**
     * Book 900002 is the only shelf book whose data matches "海边", so the shelf part of the page
     * holds exactly one entry.
     */
    @Test
    public void searchHistoryAndShelfMatches() throws Exception {
        Activity main = ScreenDriver.launch();
        main.findViewById(R.id.btnRight).performClick();
        SearchActivity search = ScreenDriver.openNext();
        EditText box = search.findViewById(R.id.editText1);
        View webFrame = search.findViewById(R.id.searchViewWebView);
        WebView web = webFrame.findViewById(R.id.webView);

        box.setText("海边");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, webFrame.getVisibility());
        // The results page is read back from the WebView's last URL rather than from the screen,
        // because that URL is all the page receives.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("Search.Result", page.getQueryParameter("ca"));
        assertEquals("海边", page.getQueryParameter("keyword"));
        JSONArray shelf = shelfPart(web).getJSONArray("list");
        assertEquals(1, shelf.length());
        assertEquals("900002", shelf.getJSONObject(0).getString("bookid"));

        // The results page starts loading: its keyword goes to the history file.
        shadowOf(web).getWebViewClient().onPageStarted(web, page.toString(), null);
        // The newest keyword sits at the very start of the file and ends with its newline.
        assertTrue(history().startsWith("海边\n"));

        // An empty box shows the history; a row searches again, its icon deletes it.
        search.findViewById(R.id.ivDeleteSearch).performClick();
        // The clear icon empties the box, and an empty box brings up the history list.
        View historyView = search.findViewById(R.id.searchHistoryView1);
        assertEquals(View.VISIBLE, historyView.getVisibility());
        ListView historyList = historyView.findViewById(R.id.listView);
        // getView is asked for row 0 with no view to reuse, so the row comes out freshly bound and
        // its click handlers can be driven directly.
        View row = historyList.getAdapter().getView(0, null, historyList);
        assertEquals("海边", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        row.findViewById(R.id.layoutRoot).performClick();
        // Tapping the row hides the history again and reloads the page with the row's keyword.
        assertEquals(View.GONE, historyView.getVisibility());
        assertEquals("海边", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("keyword"));
        // The delete icon on the same row removes the keyword from the file itself, not only from
        // the list.
        row.findViewById(R.id.imageView2).performClick();
        assertFalse(history().contains("海边"));
    }

    /**
     * Each of the four books holds "zq" in some letter case in just one field (title, reader or
     * author). The page search ignores case across all three fields, so all four match: three are
     * listed and ismore is true. "More" matches the exact case in title or reader only: "Zq river"
     * and "reader zQ" differ in case, and the author "ZQ" is not searched, which leaves "zq lake"
     * alone.
     */
    @Test
    public void shelfMatchRules() throws Exception {
        // Columns are id, title, declaimer and author, in the order shelve takes them.
        String[][] books = { {"zq-1", "Zq river", "x", "y"}, {"zq-2", "a", "reader zQ", "y"},
                {"zq-3", "b", "x", "author ZQ"}, {"zq-4", "zq lake", "x", "y"} };
        for (String[] b : books) {
            shelve(b[0], b[1], b[2], b[3]);
        }
        Activity main = ScreenDriver.launch();
        main.findViewById(R.id.btnRight).performClick();
        SearchActivity search = ScreenDriver.openNext();
        WebView web = search.findViewById(R.id.searchViewWebView).findViewById(R.id.webView);

        // Title, reader or author, any case: at most three go to the page, the rest as "ismore".
        ((EditText) search.findViewById(R.id.editText1)).setText("ZQ");
        search.findViewById(R.id.btnSearch).performClick();
        // Four matches, three in the list; the fourth shows up only as ismore.
        assertEquals(3, shelfPart(web).getJSONArray("list").length());
        assertTrue(shelfPart(web).getBoolean("ismore"));

        // An empty keyword loads nothing.
        String last = shadowOf(web).getLastLoadedUrl();
        ((EditText) search.findViewById(R.id.editText1)).setText("  ");
        // The box holds two spaces, so text made of blanks counts as empty as well.
        search.findViewById(R.id.btnSearch).performClick();
        AppRun.idle(0);
        assertEquals("搜索内容不能为空",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString());
        // The URL is the same one saved before the press, so the blank search started no load.
        assertEquals(last, shadowOf(web).getLastLoadedUrl());

        // "More" on the page lists the shelf books whose title or reader holds the keyword as
        // typed (the author does not count), and a row opens the book's play list.
        ((JavaScript) shadowOf(web).getJavascriptInterface("player"))
                .doCommand("{\"action\":\"loadMoreLocalBook\",\"data\":{\"keyword\":\"zq\"}}");
        // The loadMoreLocalBook command sent through the "player" JavaScript interface opens the
        // list screen.
        SearchListActivity list = ScreenDriver.openNext();
        ListView listView = list.findViewById(R.id.listView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            titles.add(((Book) listView.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(1, titles.size());
        assertEquals("zq lake", titles.get(0));
        // Tapping a row starts the play list screen for that book.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.layoutRoot).performClick();
        assertEquals(PlayListFrameActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    /** A shelf title holding "&" or "#" reaches the page whole. */
    @Test
    public void shelfTitleWithUrlCharacters() throws Exception {
        // Sent raw inside a URL query, "&" would split the parameter and "#" would start a
        // fragment. Getting the whole title back from the parsed JSON shows the shelf part is
        // escaped before it goes into the URL.
        shelve("amp-1", "Salt & Pepper #1", "x", "y");
        Activity main = ScreenDriver.launch();
        main.findViewById(R.id.btnRight).performClick();
        SearchActivity search = ScreenDriver.openNext();
        WebView web = search.findViewById(R.id.searchViewWebView).findViewById(R.id.webView);
        ((EditText) search.findViewById(R.id.editText1)).setText("pepper");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("Salt & Pepper #1", shelfPart(web).getJSONArray("list").getJSONObject(0).getString("title"));
    }

    /**
     * The word list the main screen downloads drives the suggestions shown under the box while
     * typing.
     */
    @Test
    public void suggestionsFromDownloadedWordList() throws Exception {
        // The main screen downloads the word list.
        Activity main = ScreenDriver.launch();
        // Waits until the downloaded word file is non-empty before searching.
        File words = new File(PATH.getAutoCompleteThesaurus());
        AppRun.waitFor("the condition", () -> words.length() > 0);
        // A fresh process has read no word list yet (the singleton outlives Robolectric's app).
        Field cache = SearchService.class.getDeclaredField("mKeyWordDatas");
        // Setting mKeyWordDatas to null on the shared instance drops any word list read earlier in
        // this JVM.
        cache.setAccessible(true);
        cache.set(SearchService.getInstance(), null);

        main.findViewById(R.id.btnRight).performClick();
        SearchActivity search = ScreenDriver.openNext();
        EditText box = search.findViewById(R.id.editText1);
        // The box is focused before text goes in, as it would be when typed into.
        box.requestFocus();
        box.setText("小");
        View keys = search.findViewById(R.id.searchKeyView1);
        assertEquals(View.VISIBLE, keys.getVisibility());
        ListView list = keys.findViewById(R.id.listView);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        // The words of the list that hold the text, in list order.
        assertEquals(Arrays.asList("山间小记", "小周", "小唐"), shown);

        // Row 1 is "小周". Tapping it searches that word and hides the suggestions.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layoutRoot).performClick();
        WebView web = search.findViewById(R.id.searchViewWebView).findViewById(R.id.webView);
        assertEquals("小周", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("keyword"));
        assertEquals(View.GONE, keys.getVisibility());
    }

    /**
     * Twelve terms are added, h0 to h11, and only ten are kept with the newest first. That leaves
     * h11 down to h2: h0 and h1 are dropped. Adding h5 again moves it to the front without a
     * second copy, so the size stays 10.
     */
    @Test
    public void historyRules() {
        SearchService service = SearchService.getInstance();
        for (int i = 0; i < 12; i++) {
            service.addHistory("h" + i);
        }
        // Ten newest first; a repeated term moves to the front, once.
        List<String> list = service.searchHistory();
        // The checks after addHistory and removeHistory read this same list object, so
        // searchHistory returns the live list that the service changes.
        assertEquals(10, list.size());
        assertEquals("h11", list.get(0));
        assertEquals("h2", list.get(9));
        service.addHistory("h5");
        assertEquals(10, list.size());
        assertEquals("h5", list.get(0));
        assertEquals(list.indexOf("h5"), list.lastIndexOf("h5"));
        service.removeHistory("h11");
        // Rebuilds the expected file from the list, one newline-terminated term per entry.
        // Equality shows the file is rewritten in list order after a removal.
        StringBuilder file = new StringBuilder();
        for (String s : list) {
            file.append(s).append('\n');
        }
        assertFalse(list.contains("h11"));
        assertEquals(file.toString(), history());
    }

    /** A local book on the shelf, with no chapters. */
    private static void shelve(String id, String title, String declaimer, String author) {
        Book book = new Book();
        book.setBookId(id);
        book.setTitle(title);
        book.setDeclaimer(declaimer);
        book.setAuthor(author);
        book.setFrom(0);
        // Inserted before the main screen launches, so the shelf that search reads already holds
        // the book.
        BookDataService.getInstance().insert(book, new ArrayList<Chapter>());
    }
}
