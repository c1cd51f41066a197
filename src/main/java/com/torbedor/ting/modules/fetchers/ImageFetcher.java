/*
 * Eagerly created singleton that loads book cover bitmaps asynchronously through ImageLoader. It
 * uses a local cache path derived from the cover URL and reports the result through the app's own
 * Action type.
 */
package com.torbedor.ting.modules.fetchers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.seldato.util.ImageLoader;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.config.PATH;

public class ImageFetcher {
	private static ImageFetcher Instance = new ImageFetcher();
	
	private ImageFetcher() {}
	
	public static ImageFetcher getInstance(){
		return Instance;
	}
	
	public void fetchCoverAsync(Book book, final Action<Bitmap> onCompleted) {
		final String bookId = book.getBookId();
		final String coverUrl = book.getCoverUrl();		
		fetchCoverAsync(bookId, coverUrl, onCompleted);
	}
	
	public void fetchCoverAsync(final String bookId, final String coverUrl,
			 final Action<Bitmap> onCompleted) {
		// A missing id or URL completes at once, on the calling thread, with a null bitmap, so
		// callers must handle null.
		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(coverUrl)) {
			onCompleted.execute(null);
			return;
		}

		String coverPath = PATH.getCoverPath(coverUrl);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Adapts the library's callback type to the app's Action and passes the bitmap through
		// unchanged.
		imageLoader.getRemoteImageOrCacheAsync(coverUrl, coverPath, new com.seldato.util.Action<Bitmap>() {
			@Override public void execute(Bitmap arg0) {
				onCompleted.execute(arg0);
			}
		});
	}
}
