/*
 * Handles shelf actions on books: opening one for playback, deleting a selection after
 * confirmation, and adding or removing home-screen shortcuts. It is an eagerly created singleton
 * with no state of its own. click checks local books on the calling thread, then picks a chapter
 * and starts playback on another thread; delete works on the download thread and runs the caller's
 * onCompleted there. Shortcut creation and removal build identical launch intents for a book.
 */
package com.torbedor.ting.modules.shelf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.ShortcutUtil;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.media.local.LocalFilenameFilter;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.List;

public class ShelfViewsFrameService {
    
    // Static
    private static ShelfViewsFrameService mInstance = new ShelfViewsFrameService();
    public static ShelfViewsFrameService getInstance() {
        return mInstance;
    }
    private ShelfViewsFrameService() {
    }

    public void click(final Book book) {

        // For a local book the id is used as a directory path; if listing it with
        // LocalFilenameFilter fails or finds nothing, the book is removed from the shelf and
        // nothing plays.
        if (book.getFrom() == Book.BookFrom.LOCATION) {
            File file = new File(book.getBookId());
            if (file == null || file.listFiles(new LocalFilenameFilter(false)) == null || file.listFiles(new LocalFilenameFilter(false)).length == 0) {
                AppModule.showToast("本地文件已经不存在");
                BookDataService.getInstance().deleteLocalBook(book);
                return;
            }
        }
        
        ThreadService.runOnAnyThread(new Runnable() {
            @Override
            public void run() {
                int update = ChapterDataService.getInstance().checkAndUpdate(book, true);
                // The chapter to start from is the last one played, or else the first S-quality
                // chapter in the database.
                Chapter chapter = ChapterDataService.getInstance().queryLastPlayChapter(book);
                if (chapter == null) {
                    chapter = ChapterDataService.getInstance().quaryFromDatabaseFirst(book, Quality.S);
                }
                // When checkAndUpdate returns 2 and no chapter was found, nothing plays; otherwise
                // getTheChapter resolves the chapter before playback.
                if (update == 2 && chapter == null) {
                } else {
                	chapter = MediaService.getInstance().getTheChapter(book, chapter);
                    // With auto-play-next on and under 900 left in a chapter of known length, the
                    // next chapter plays instead; e.g. duration 60000 at 59500 leaves 500, so it
                    // skips ahead. A duration of 0 skips this check.
                    if (chapter.getDuration()!=0
                    		&&chapter.getDuration() - chapter.getCurrentDuration() < 900
                            && PlayerBehavior.isAutoPlayNextChapter()) {
                        Chapter nextChapter = ChapterDataService.getInstance().queryFromDatabase(book, chapter.getChapterIndex() + 1, chapter.getQuality());
                        // With no next chapter the user is told this was the last one and may
                        // confirm to restart from the first S-quality chapter.
                        if (nextChapter == null) {
                            AppModule.showToast("已是末集");
                            AppModule.showMessageBox("播放提示", "已播放最后一集，是否从头开始播放？", new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    //播放第一章
                                    Chapter firstChapter = ChapterDataService.getInstance().quaryFromDatabaseFirst(book, Quality.S);
                                    firstChapter = MediaService.getInstance().getTheChapter(book, firstChapter);
                                    MediaService.getInstance().play(book, firstChapter, false);
                                }
                            });
                        } else {
                            MediaService.getInstance().play(book, nextChapter, false);
                        }
                    } else {
                        MediaService.getInstance().play(book, chapter, false);
                    }
                }
            }
        });
    }

    public void delete(final List<ShelfGridItemData> selectItems, final Runnable onCompleted) {
        // An empty selection only shows a toast; otherwise nothing is deleted until the user
        // confirms.
        if (selectItems.size()==0) {
            AppModule.showToast("请选择要删除的书");
        } else {
            AppModule.showMessageBox("删除", "确定要删除所选"+selectItems.size()+"项吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog appears on confirmation and is hidden only after every
                    // book is deleted and onCompleted has run.
                    AppModule.showProgressDialog(R.string.toast_deleting);
                    ThreadService.runOnDownloadThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ShelfGridItemData item : selectItems) {
                                Book book = item.getData();
                                // Online books are removed from both the database and file
                                // storage, local books through deleteLocalBook, and each book's
                                // shortcut is removed as well.
                                if (book.getFrom() == Book.BookFrom.ONLINE) {
                                    BookDataService.getInstance().deleteFromDatabaseAndFileStorage(book);
                                } else {
                                    BookDataService.getInstance().deleteLocalBook(book);
                                }
                                //删除桌面快捷方式
                                deleteShortcup(book);
                            }
                            // onCompleted runs on the download thread, not the UI thread.
                            onCompleted.run();
                            AppModule.hideIndicator();
                        }});
                }
            });
        }
    }

    public void shortcut(List<ShelfGridItemData> selectItems) {
        for(final ShelfGridItemData item :selectItems){
            Book book = item.getData();
            // The icon is decoded from the cached cover file; BitmapFactory.decodeFile returns
            // null if the file can't be read.
            final String coverPath =  PATH.getCoverPath(book.getCoverUrl());
            Bitmap btm = BitmapFactory.decodeFile(coverPath);
            
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The extras mark the launch as coming from a shortcut and carry the book id and
            // source to SplashActivity.
            intent.putExtra("intent_useage", "shortcut");
            intent.putExtra("book_id", book.getBookId());
            intent.putExtra("from", book.getFrom());
            intent.setClassName("com.torbedor.tingreader", "com.torbedor.ting.modules.activity.SplashActivity"); 
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutUtil.createShortCut(AppModule.getCurrentActivity(), btm, book.getTitle(), intent);
        }
    }
    
    public void deleteShortcup(Book book) {
        // Built with the same action, extras, target class and flags as in shortcut, so it
        // describes the same shortcut as the one created for this book.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("intent_useage", "shortcut");
        intent.putExtra("book_id", book.getBookId());
        intent.putExtra("from", book.getFrom());
        intent.setClassName("com.torbedor.tingreader", "com.torbedor.ting.modules.activity.SplashActivity"); 
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShortcutUtil.deleteShortCut(AppModule.getCurrentActivity(), book.getTitle(), intent);
    }
}
