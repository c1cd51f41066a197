/*
 * Compares the server's chapter counts for books stored as online against the local chapter counts
 * and saves any higher counts. It collects the book ids and asks the server for all their counts
 * in one request. If any non-preset book gained chapters, one UPDATE message goes out through
 * CrossDomainService.
 */
package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.net.http.TingHttpUtils;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.config.URL;
import com.torbedor.ting.modules.receiver.CrossDomainService;
import com.torbedor.ting.modules.receiver.CrossDomainServiceReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BooksInfoUpdaterFetcher extends AbsFetcher {

	/**
	 * Always true, so every run queries the server whenever there are online books.
	 */
	@Override protected boolean isNeedFetch() {
		return true;
	}

	@Override protected void fetchImpl() throws Exception {
		ChapterDataService cdservice = ChapterDataService.getInstance();
		BookDataService bdservice = BookDataService.getInstance();
		List<Book> books = bdservice.queryOnlineBooksFromDatabase();
		ArrayList<String> ids = new ArrayList<String>();
		for (Book book : books) {
			ids.add(book.getBookId());
		}
		// With no online books there is nothing to ask about, so no request is made.
		if (ids.size() == 0) {
			LogRoot.debug("tr", "BooksInfoUpdaterFetcher 没有能更新的书");
			return;
		}

		String url = URL.getBookUpdatedQueryUrl(ids);
		byte[] data = TingHttpUtils.getData(url);
		String jsonStr = new String(data, "utf-8");
		JSONObject obj = new JSONObject(jsonStr);
		int code = obj.getInt("code");
		if (code == 0) {
			JSONObject bodyJsonObject = obj.getJSONObject("body");
			List<Book> updatedBooks = new ArrayList<Book>();
			for (Book book : books) {
				// getInt throws if the body lacks this book's id, which aborts the loop; books
				// handled before that keep their saved counts. Example: if the server reports 120
				// and the local table holds 100 chapters, the maximum is set to 120.
				int maxChapterCount = bodyJsonObject.getInt(book.getBookId());
				int chapterCount = cdservice.queryChaptersCount(book);
				if (maxChapterCount > chapterCount) {
					book.setMaxChapterCount(maxChapterCount);
					bdservice.updateBookMaxChapter(book);
					// Preset books still get their new maximum saved, but they alone never trigger
					// the UPDATE message.
					if (!book.isPresetBook()) {
						updatedBooks.add(book);
					}
				}
			}
			// The message is sent once per run, however many books changed.
			if (updatedBooks.size() != 0) {
				CrossDomainService.getInstance().sendMessage(AppModule.getAppContext(), CrossDomainServiceReceiver.Actions.UPDATE);
			}
		}
	}
}
