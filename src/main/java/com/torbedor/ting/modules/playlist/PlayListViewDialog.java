/*
 * Wraps the online play list view in a dialog that closes on cancel and plays the tapped chapter
 * of the last played book. Each show starts the view's lifecycle and binds its data. Each dismiss
 * ends that lifecycle before the window closes, so the list is reloaded every time the dialog
 * appears.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.ting.base.CompatibleUtils;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.play.PlayListOnlineView;
import com.torbedor.tingreader.R;

public class PlayListViewDialog extends TingDialog {

    private PlayListOnlineView mPlayListView;

    public PlayListViewDialog(Context context) {
        super(context, R.style.TingPlayListDialog);
        mPlayListView = new PlayListOnlineView(getContext());
        mPlayListView.setOnCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPlayListView.setOnItemClickListener(new PlaylistOnlineItemView.OnPlaylistItemViewListener() {

            @Override
            public void onClick(Chapter chapter) {
                // The book is read before dismissing, and its origin decides whether the tapped
                // chapter is played as an online or a local chapter.
                Book lastPlayBook = MediaService.getInstance().getLastPlayBook();
                dismiss();

                if (lastPlayBook.getFrom() == Book.BookFrom.ONLINE) {
                    PlayListFrameService.getInstance().playOnlineChapter(lastPlayBook, chapter, mPlaySuccess, mPlayfail);
                } else {
                    PlayListFrameService.getInstance().playLocalChapter(lastPlayBook, chapter, mPlaySuccess, mPlayfail);
                }
            }
        });

        setContentView(mPlayListView);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so every opening reloads the list.
        mPlayListView.onCreate();
        mPlayListView.bindData();
    }

    @Override
    public void dismiss() {
        // The view's teardown runs before the window closes and pairs with the onCreate call in
        // show.
        mPlayListView.onDestroy();
        super.dismiss();
    }

    public void setDynamicBackground(Bitmap dynamicBackground) {
        CompatibleUtils.setDynamicBackground(getContext(), mPlayListView, dynamicBackground);
    }

    public void setOnItemClickListener(PlaylistOnlineItemView.OnPlaylistItemViewListener l) {
        mPlayListView.setOnItemClickListener(l);
    }

    private Runnable mPlaySuccess = new Runnable() {

        @Override
        public void run() {

        }
    };

    private Runnable mPlayfail = new Runnable() {

        @Override
        public void run() {

        }
    };

}
