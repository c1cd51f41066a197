/*
 * Copies the book JSON files bundled in an app asset directory into the book store as preset
 * books. autoInstall runs install once per directory, using a stored boolean flag for each;
 * install reads every file, turns it into a Book, stamps preset fields and writes the whole list
 * in one batch.
 */
package com.torbedor.ting.modules.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PresetBooks {

    /**
     * Stored preference keys; changing a key's text makes autoInstall treat its directory as not
     * yet installed.
     */
    public static final String KeyPresetBooks = "has_KeyPresetBooks_installed";
    public static final String KeyPresetOneBooks = "has_KeyPresetOneBooks_installed";

    /**
     * Each flag is written only after install returns, and synchronized keeps two callers from
     * installing the same directory twice.
     */
    public synchronized static void autoInstall(Context context) {
        if (!SPHelper.getInstance().getBoolean(KeyPresetBooks, false)) {
            PresetBooks.install(context, "preset_books");
            SPHelper.getInstance().setBoolean(KeyPresetBooks, true);
        }
        if (!SPHelper.getInstance().getBoolean(KeyPresetOneBooks, false)) {
            PresetBooks.install(context, "preset_one_books");
            SPHelper.getInstance().setBoolean(KeyPresetOneBooks, true);
        }
    }

    public synchronized static void install(Context context, String directory) {
        try {
            AssetManager am = context.getResources().getAssets();
            String[] files = am.list(directory);
            List<Book> books = new ArrayList<>();
            // Weights count down per file, so with three files they get 1000, 999 and 998.
            long baseTime = 1000;
            for (String json : files) {
                // Each asset is read fully into memory in 4096-byte chunks before parsing.
                InputStream is = am.open(directory + "/" + json);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] data = new byte[4096];
                int count;
                while ((count = is.read(data)) != -1) {
                    content.write(data, 0, count);
                }
                String contentStr = content.toString();
                Book b = MediaDataFetcher.getInstance().jsonToBook(contentStr).body;
                // These values replace whatever the JSON held for the id and last played chapter.
                b.setTid(-1L);
                // earlier files get a higher shelf sort weight
                b.setShelfSortWeight(baseTime--);
                b.setLastPlayChapterId(-1L);
                b.setPresetMode(Book.PresetMode.PresetBook);
                books.add(b);
                is.close();
            }

            // Any exception inside the loop skips this call, so one bad file leaves the whole
            // directory unstored.
            BookDataService.getInstance().batchInsertOrUpdate(books);
        } catch (Exception ex) {
            // The error is logged and not rethrown, so autoInstall still sets its flag.
            LogRoot.error("tr", ex);
        }
    }
}
