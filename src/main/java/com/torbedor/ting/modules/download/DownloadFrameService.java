/*
 * Singleton behind the download screens: it plays or deletes downloaded books and chapters, then
 * tells registered observers that the data changed. Each delete entry point first asks for
 * confirmation through AppModule.showMessageBox. The book and list variants then do the removal on
 * ThreadService's download thread, while the single-chapter variant does it directly in the click
 * handler. Every path ends with notifyDataChanged. Bulk deletions poll AppModule.isCancel between
 * items, so cancelling stops the loop early, but observers are still notified.
 */
package com.torbedor.ting.modules.download;

import android.view.View;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadFrameService {

    /**
     * Callbacks run by notifyDataChanged. Because this is a copy-on-write set, a Runnable
     * registered twice is kept once, and iteration walks a snapshot while other threads register
     * or unregister.
     */
    private Set<Runnable> mDataChangedObserver = new CopyOnWriteArraySet<Runnable>();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DownloadFrameService mInstance = new DownloadFrameService();

    private DownloadFrameService() {

    }

    public static DownloadFrameService getInstance() {
        return mInstance;
    }

    /**
     * A null observer is dropped here rather than stored.
     */
    public void registerDataChangedObserver(Runnable observer) {
        if (observer == null) {
            return;
        }
        mDataChangedObserver.add(observer);
    }

    public void unregisterDataChangedObserver(Runnable observer) {
        mDataChangedObserver.remove(observer);
    }

    /**
     * Keys the books by book id, so when two books share an id the later one in the list wins. A
     * null list throws on iteration.
     */
    public Map<String, Book> bookListToMap(List<Book> list) {
        Map<String, Book> mapValue = new HashMap<String, Book>();
        for (Book book : list) {
            mapValue.put(book.getBookId(), book);
        }
        return mapValue;
    }

    /**
     * The work is posted to the download thread because it checks the file system and the
     * database. For a chapter with status 1 whose file is gone, it shows a toast, removes the
     * chapter through deleteOnlineChapterAndClearBookDir, notifies observers and skips playback.
     * In every other case it hands the pair to MediaService with false as the third argument.
     */
    public void play(final Book book, final Chapter chapter) {
        ThreadService.runOnDownloadThread(new Runnable() {

            @Override
            public void run() {
                if (chapter.getDownloadStatus() == 1) {
                    boolean isExists = FileUtils.exists(chapter.getPath());
                    if (!isExists) {
                        AppModule.showToast("文件已经不存在，无效章节已经移除。");
                        ChapterDataService.getInstance().deleteOnlineChapterAndClearBookDir(book, chapter);
                        notifyDataChanged();
                        return;
                    }
                }
                MediaService.getInstance().play(book, chapter, false);
            }
        });
    }

    /**
     * The progress dialog is shown on the click thread. The download thread then logs an
     * sd_dlm_delete event with pos and bid keys, deletes through deleteWhithCancel, notifies
     * observers and hides the indicator, in that order.
     */
    public void delete(final Book book) {
        AppModule.showMessageBox("删除", "确定要删除《" + book.getTitle() + "》？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppModule.showProgressDialog(R.string.toast_deleting);

                ThreadService.runOnDownloadThread(new Runnable() {

                    @Override
                    public void run() {
                        HashMap<String, String> mapValue = new HashMap<String, String>();
                        mapValue.put("pos", "mo");
                        mapValue.put("bid", book.getBookId());

                        BEvent.event("sd_dlm_delete", mapValue);
                        deleteWhithCancel(book);

                        notifyDataChanged();
                        AppModule.hideIndicator();
                    }
                });
            }
        });
    }

    /**
     * Unlike the book variant, this shows no progress dialog and does not switch threads: the
     * deletion and the notification both run inside the click handler.
     */
    public void delete(final Chapter chapter, final Book book) {
        AppModule.showMessageBox("删除", "确定要删除《" + chapter.getChapterTitle() + "》？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChapterDataService.getInstance().deleteOnlineChapterAndClearBookDir(book, chapter);
                notifyDataChanged();
            }
        });
    }

    /**
     * An empty list returns without a dialog. onDeleted runs after the deletion on the download thread,
     * not on the UI thread.
     */
    public void delete(final List<Book> books, final Runnable onDeleted) {
        if (books.size() == 0) {
            return;
        }
        AppModule.showMessageBox("删除", "确定要删除所选" + books.size() + "项吗？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThreadService.runOnDownloadThread(new Runnable() {

                    @Override
                    public void run() {
                        AppModule.showProgressDialog(R.string.toast_deleting);
                        deleteWithCancel(books);
                        notifyDataChanged();
                        AppModule.hideIndicator();
                        if (onDeleted != null) {
                            onDeleted.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each selected item's chapter is removed with deleteOnlineChapter, not with the variant that
     * also clears the book directory. A cancel stops the loop, but notification, hiding the
     * indicator and onDeleted still run, so observers see the items deleted so far.
     */
    public void delete(final List<DownloadListItemData> items, final boolean isFile,
            final Runnable onDeleted) {
        final int size = items.size();
        if (size == 0) {
            return;
        }
        AppModule.showMessageBox("删除", "确定要删除所选" + size + "项吗？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppModule.showProgressDialog(R.string.toast_deleting);
                ThreadService.runOnDownloadThread(new Runnable() {

                    @Override
                    public void run() {
                        for (DownloadListItemData item : items) {
                            if (AppModule.isCancel()) {
                                break;
                            }
                            ChapterDataService.getInstance().deleteOnlineChapter(item.getBook(),
                                    item.getChapter());
                        }
                        notifyDataChanged();
                        AppModule.hideIndicator();
                        if (onDeleted != null) {
                            onDeleted.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs each observer synchronously on the caller's thread, which for most callers here is the
     * download thread. Observers that touch views must therefore post to the UI thread themselves.
     */
    public void notifyDataChanged() {
        for (Runnable callback : mDataChangedObserver) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Walks the list from queryFromDatabaseWithoutUnDownload and removes each chapter with status
     * 1, deleting it through deleteOnlineChapter. The book row is reset only if nothing is left.
     * For example, with 3 chapters all at status 1, the download status and sort weight become 0
     * and both columns are written back. If one chapter has another status, that chapter stays and
     * the book row is untouched. A cancel returns before the book directory is cleared.
     */
    public void deleteWhithCancel(Book book) {
        List<Chapter> chapters = ChapterDataService.getInstance().queryFromDatabaseWithoutUnDownload(
                book.getBookId());
        Iterator<Chapter> iterator = chapters.iterator();
        while (iterator.hasNext()) {
            if (AppModule.isCancel()) {
                return;
            }
            Chapter chapter = iterator.next();
            if (chapter.getDownloadStatus() == 1) {
                ChapterDataService.getInstance().deleteOnlineChapter(book, chapter);
                iterator.remove();
            }
        }
        if (chapters.size() == 0) {
            book.setDownloadStatus(0);
            book.setDownloadSortWeight(0L);
            // Column and value pairs for updateFromDataBase, with the values passed as strings,
            // here "0".
            String[] sortWeightPair = new String[] {
                    "t_downloadSortWeight", book.getDownloadSortWeight() + ""
            };
            String[] downloadStatusPair = new String[] {
                    "t_downloadStatus", book.getDownloadStatus() + ""
            };
            BookDataService.getInstance().updateFromDataBase(book, sortWeightPair, downloadStatusPair);
        }
        // Runs whether or not chapters remain, but never after a cancel return.
        TingFilesToolkit.clearBookDir(book);
    }

    /**
     * Cancel is checked before each book, and deleteWhithCancel also checks it before each chapter
     * within the current book.
     */
    public void deleteWithCancel(List<Book> books) {
        for (Book book : books) {
            if (AppModule.isCancel()) {
                break;
            }
            deleteWhithCancel(book);
        }
    }
}
