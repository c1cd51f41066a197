/*
 * Turns a folder of local audio files into a book with one chapter per file, stores the book and
 * chapters through the data services, and starts playback. generateBookFromLocalDirectory lists
 * the folder, sorts it by name and builds the book, using the folder path as the book id. insert
 * finds the folder for a file or directory, tells the listeners, builds the book, and then passes
 * it to the chapter check and the book store. play goes through ThreadService.runOnAnyThread. It
 * inserts the folder when the database holds fewer chapters than the folder has files, then looks
 * up the stored book and chapter and passes them to MediaService.
 */
package com.torbedor.ting.modules.media.local;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFileFilter;
import com.torbedor.ting.base.Tuple;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalMediaBookLoader {
    /**
     * Listeners that insert calls with the book folder, in the order they were registered.
     */
    public List<ILocalMediaAddedListener> mObservers = new ArrayList<ILocalMediaAddedListener>();
    /**
     * 100 * 1024 = 102400 bytes; a shorter file is skipped only when ignoreSmallFile is true.
     */
    private final long mMinSize = 100 * 1024;

    public static interface ILocalMediaAddedListener {
        public void onLocalMediaAdded(File file);
    }

    private volatile static LocalMediaBookLoader Instance;

    /**
     * Double-checked lock; the volatile field makes the finished instance visible to other
     * threads, but the public constructor still allows separate instances, each with its own
     * listener list.
     */
    public static LocalMediaBookLoader getInstance() {
        if (Instance == null) {
            synchronized (LocalMediaBookLoader.class) {
                if (Instance == null) {
                    Instance = new LocalMediaBookLoader();
                }
            }
        }
        return Instance;
    }

    public LocalMediaBookLoader() {
    }

    public Tuple<Book, List<Chapter>> generateBookFromLocalDirectory(String path) {
        return generateBookFromLocalDirectory(path, false);
    }

    /**
     * Chapter indices count only the files that are kept, so skipped files leave no gaps: with
     * files a (50 KB), b (200 KB) and c (300 KB) and ignoreSmallFile true, b gets index 0 and c
     * gets index 1.
     */
    public Tuple<Book, List<Chapter>> generateBookFromLocalDirectory(String path, boolean ignoreSmallFile) {

        File dirF = new File(path);
        File[] files = dirF.listFiles(new LocalFilenameFilter(false));
        // listFiles returns null when the path is not a readable directory; the result is then a
        // book with no chapters.
        if (null == files) {
            files = new File[0];
        }
        try {
            // If the comparator throws, the error is logged and the files keep the order the
            // listing gave them.
            Arrays.sort(files, new FileNameComparator());
        } catch (Exception e) {
            LogRoot.error("tr", e);
        }
        Book book = new Book();
        book.setFrom(Book.BookFrom.LOCATION);
        // The book id is the path string exactly as passed, so play and insert must build it the
        // same way, from getAbsolutePath.
        book.setBookId(path);
        book.setTitle(dirF.getName());
        book.setAuthor("本地媒体");
        int i = 0;
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (File file : files) {
            if (ignoreSmallFile && file.length() < mMinSize) {
                continue;
            }
            Chapter chapter = new Chapter();
            chapter.setBookId(book.getBookId());
            chapter.setChapterIndex(i);
            // Each chapter gets a fixed 120000 ms (2 × 60 × 1000); the file itself is not probed
            // for its length.
            chapter.setDuration(2 * 60 * 1000);
            chapter.setDownloadStatus(1);
            chapter.setChapterTitle(file.getName());
            chapter.setFileSize(file.length());
            chapter.setPath(file.getAbsolutePath());
            chapters.add(chapter);
            i++;
        }
        Tuple<Book, List<Chapter>> result = new Tuple<Book, List<Chapter>>(book, chapters);
        return result;
    }

    // Builds a book from the file's directory and stores it with its chapters.
    public void insert(File file) {
        insert(file, false);
    }

    /**
     * Returns false after a toast when the file is gone or the directory lists nothing; otherwise
     * returns true, even if no chapter passes the filter.
     */
    public boolean insert(File file, boolean ignoreSmallFile) {
        String path = null;
        boolean added = false;

        if (!file.exists()) {
            AppModule.showToast(R.string.local_book_has_delete);
            return added;
        }

        if (file.isFile()) {
            // For a single file the parent folder becomes the book, so every file next to it that
            // passes the filter becomes a chapter too.
            path = file.getParentFile().getAbsolutePath();
        } else if (file.isDirectory()) {
            path = file.getAbsolutePath();
            File[] childrenFiles = file.listFiles();

            // This check uses an unfiltered listing, so a directory that holds only files the
            // media filter rejects still gets through and yields an empty book.
            if (childrenFiles == null || childrenFiles.length == 0) {
                AppModule.showToast(R.string.local_file_has_delete);
                return added;
            }
        }

        // Listeners run before the book is built or stored.
        fireNotify(new File(path));
        Tuple<Book, List<Chapter>> result = generateBookFromLocalDirectory(path, ignoreSmallFile);

        // The same tuple goes first to the chapter update check and then to the book insert.
        ChapterDataService.getInstance().checkLocalChapterUpdate(result);

        BookDataService.getInstance().insertFromLocal(result);

        added = true;

        return added;
    }

    public void play(final File file) {
        play(file, false);
    }

    public void play(final File file, final boolean ignoreSmallFile) {
        ThreadService.runOnAnyThread(new Runnable() {

            @Override
            public void run() {
                // 上次有没入库的情况
                final String bookId = file.getParentFile().getAbsolutePath();
                // The id is built from getAbsolutePath, the same way insert builds it, so the
                // database count and lookup match the stored book.
                int size = ChapterDataService.getInstance().queryChaptersCount(bookId);

                File[] listed = new File(bookId).listFiles(new TingFileFilter());
                int lengh = listed == null ? 0 : listed.length;
                // Example: the database has 3 chapters and the folder lists 5 files, so the
                // progress dialog is shown and the folder is inserted; with 5 or more stored, the
                // insert is skipped.
                if (size < lengh) {
                    AppModule.showProgressDialog("正在加入书架");
                    insert(file, ignoreSmallFile);
                }
                Book book = BookDataService.getInstance().queryFromDatabase(file.getParentFile().getAbsolutePath());
                // When nothing was stored for the folder, the indicator shown above is hidden and
                // nothing plays.
                if (book == null) {
                    AppModule.hideIndicator();
                    return;
                }
                Chapter chapter = ChapterDataService.getInstance().queryFromDatabaseForLocalChapter(book.getBookId(),
                        file.getAbsolutePath());
                MediaService.getInstance().play(book, chapter, false);
                AppModule.hideIndicator();
            }
        });
    }

    public void addLocalMediaListener(ILocalMediaAddedListener listener) {
        mObservers.add(listener);
    }

    public void removeLocalMediaListener(ILocalMediaAddedListener listener) {
        mObservers.remove(listener);
    }

    /**
     * A listener must not add or remove listeners inside onLocalMediaAdded, because the for-each
     * loop over the ArrayList would then throw ConcurrentModificationException.
     */
    private void fireNotify(File file) {
        for (ILocalMediaAddedListener listener : mObservers) {
            listener.onLocalMediaAdded(file);
        }
    }
}
