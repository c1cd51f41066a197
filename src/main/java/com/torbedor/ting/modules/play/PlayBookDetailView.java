/*
 * Shows a book's details inside a frame inflated from a fixed layout. A caller passes a book id to
 * bindDataAsync, which fetches the detail on a background thread and then posts the text binding
 * back to the UI thread. The cover image is never fetched here; the caller supplies it separately
 * through bindCover.
 */
package com.torbedor.ting.modules.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.tingreader.R;

public class PlayBookDetailView extends FrameLayout {

    private ImageView mCover;
    private TextView mDeclaimer;
    private TextView mAuthor;
    private TextView mStatus;
    private TextView mPrice;
    private TextView mIntroduce;

    public PlayBookDetailView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.playlist_book_detail_view, this);
        mCover = (ImageView) findViewById(R.id.ivCover);
        mDeclaimer = (TextView) findViewById(R.id.tvDeclaimer);
        mAuthor = (TextView) findViewById(R.id.tvAuthor);
        mStatus = (TextView) findViewById(R.id.tvStatus);
        mPrice = (TextView) findViewById(R.id.tvPrice);
        mIntroduce = (TextView) findViewById(R.id.tvIntroduce);
    }

    /**
     * The fetch runs off the UI thread. A nonzero result code counts as failure: its message is
     * shown as a toast and the views keep their old text.
     */
    public void bindDataAsync(String bookId) {
        ThreadService.runOnAnyThread(new Runnable() {
            @Override public void run() {
                final Result<Book> result = MediaDataFetcher.getInstance().fetchBookDetail(bookId, false);
                if (result.code != 0) {
                    AppModule.showToast(result.msg);
                }else {
                    // Views must only be touched on the UI thread, so the successful result is
                    // posted back before binding.
                    ThreadService.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            bindData(result.body);
                        }
                    });
                }
            }
        });
    }

    /**
     * Each value gets a fixed label prefix, except the introduction, which is set as is.
     */
    private void bindData(Book book) {
        mDeclaimer.setText("演播：" + book.getDeclaimer());
        mAuthor.setText("作者：" + book.getAuthor());
        mStatus.setText("状态：" + book.getSerialStatus());
        mPrice.setText("价格：" + book.getPrice());
        mIntroduce.setText(book.getIntroduce());
    }

    /**
     * Can be called before, after or without bindDataAsync, since the two calls share no state.
     */
    public void bindCover(Bitmap bitmap) {
        mCover.setImageBitmap(bitmap);
    }
}
