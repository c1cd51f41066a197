/*
 * Keeps the chapters of every book in a local table built from the chapter schema, behind one
 * lazily created shared instance, and keeps that table in step with playback, downloads and
 * chapter files. Queries filter by book id, chapter index, quality, path or download status, and
 * most sort by chapter index. Where one row is wanted they return the first match or null. Several
 * write wrappers catch exceptions and report them as false. Online books get their missing chapter
 * range fetched and inserted. Local books are renumbered from their titles after inserts and
 * deletes, and the current play task is moved to the renumbered chapter.
 */
package com.torbedor.ting.modules;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.Tuple;
import com.torbedor.ting.base.data.DataBaseSchema;
import com.torbedor.ting.base.data.GenericDataTable;
import com.torbedor.ting.base.data.autosql.OrderSegment;
import com.torbedor.ting.base.data.autosql.SecurityStringToolkit;
import com.torbedor.ting.base.data.autosql.WhereSegment;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.schema.Schemas;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.sorts.LocalChapterTitleComparator;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapterDataService {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed service.
     */
    private volatile static ChapterDataService Instance;
    private DataBaseSchema schema = Schemas.getChapterSchema();
    private GenericDataTable<Chapter> dataTable = new GenericDataTable<Chapter>(AppModule.getAppContext(), schema, false);


    /**
     * The first null check skips the lock once the instance exists. The second check, made under
     * the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static ChapterDataService getInstance() {
        if (Instance == null) {
            synchronized (ChapterDataService.class) {
                if (Instance == null) {
                    Instance = new ChapterDataService();
                }
            }
        }
        return Instance;
    }


    /**
     * Any exception from the table is logged and turned into false, so callers such as
     * checkAndUpdate must check the return value to detect failure.
     */
    public boolean batchInsertOrUpdate(List<Chapter> chapters) {
        try {
            dataTable.batchInsertOrUpdate(chapters);
            return true;
        } catch (Exception ex) {
            LogRoot.error("tr", ex);
            return false;
        }
    }

    /**
     * 全量更新
     */
    public boolean insertOrUpdate(Chapter chapter) {
        try {
            dataTable.insertOrUpdate(chapter);
            return true;
        } catch (Exception ex) {
            LogRoot.error("tr", ex);
            return false;
        }
    }


    /**
     * The status is written as a bare number. Unlike the boolean wrappers, this method lets
     * exceptions from updateField reach the caller.
     */
    public void updateDownloadPathAndStatus(Chapter chapter) {
        // the path goes into the SQL as a quoted literal, so single quotes are doubled
        dataTable.updateField(chapter, new String[][]{
                new String[]{"t_path", "'" + String.valueOf(chapter.getPath()).replace("'", "''") + "'",},
                new String[]{"t_downloadStatus", "" + chapter.getDownloadStatus()},
        });
    }


    /**
     * Any exception is logged and reported only as false.
     */
    public synchronized boolean updateFromDataBase(Chapter chapter, String[]... updatedColumns) {
        // This method is synchronized, so it shares the instance lock with checkAndUpdate and the
        // two never run at the same time on this service.
        boolean result;

        try {
            dataTable.updateField(chapter, updatedColumns);
            result = true;
        } catch (Exception e) {
            LogRoot.error("tr", e);
            result = false;
        }

        return result;
    }


    /**
     * 删除本地章节
     */
    public void deleteLocalChapter(Book book, Chapter chapter) {
        WhereSegment where;
        // Playback of the chapter is stopped before its row, matched by the schema's id field, is
        // deleted. The remaining local chapters are then renumbered so their indexes run from 0
        // again.
        MediaService.getInstance().stop(book, chapter);
        where = WhereSegment.equals(schema.getTidFieldName(), chapter.getId());
        dataTable.delete(where);

        resetLocalChapterIndex(book);
    }

    /**
     * 删除在线章节，同时清理书目录
     */
    public void deleteOnlineChapterAndClearBookDir(Book book, Chapter chapter) {
        // The chapter row is reset and its file removed first, and only then is the whole book
        // directory cleared.
        deleteOnlineChapter(book, chapter);
        TingFilesToolkit.clearBookDir(book);

    }


    /**
     * 删除在线章节
     */
    public void deleteOnlineChapter(Book book, Chapter chapter) {
        // A null chapter is ignored.
        if (chapter != null) {
            MediaService.getInstance().stop(book, chapter);
            // Status 1 is the value queryFromDatabaseWithDownloaded selects as downloaded.
            // Chapters in that state skip stopping a download task.
            if (chapter.getDownloadStatus() != 1) {
                DownloadChapterService.getInstance().stopDownloadTask(book, chapter);
            }
            // Values are raw SQL fragments, so "''" sets an empty string. The row is kept, with
            // its path, url, status and sort weight reset. The file is deleted only when the update succeeds.
            String[] pathPair = new String[]{"t_path", "''"};
            String[] downloadStatusPair = new String[]{"t_downloadStatus", "0",};
            String[] sortWeightPair = new String[]{"t_downloadSortWeight", "0",};
            String[] urlPair = new String[]{"t_url", "''",};
            if (updateFromDataBase(chapter, pathPair, downloadStatusPair, sortWeightPair, urlPair)) {
                TingFilesToolkit.deleteChapter(chapter);
            }
        }
    }

    /**
     * 批量删除在线章节，然后清理书目录；取消时返回false
     */
    public boolean deleteOnlineChapter(Book book, List<Chapter> chapters) {
        // All download tasks for the list are stopped up front. Cancellation is checked before
        // each chapter, so chapters already handled stay reset, and on cancel the book directory
        // is left alone. An empty list still clears the directory and returns true.
        DownloadChapterService.getInstance().stopDownloadTasks(book, chapters);
        for (Chapter each : chapters) {
            if (AppModule.isCancel()) {
                return false;
            }
            deleteOnlineChapter(book, each);
        }
        TingFilesToolkit.clearBookDir(book);
        return true;
    }


    public void deleteFromDatabase(Book book) {
        // This removes every chapter row of the book at every quality. Playback and files are not
        // touched.
        dataTable.delete(WhereSegment.equals("t_bookId", book.getBookId()));
    }


    /**
     * 根据id查询
     */
    public Chapter queryFromDatabase(long id) {
        // The match is on the row id, so at most one row is expected and the ordering has no
        // effect.
        WhereSegment where = WhereSegment.equals("_id", id);
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters.size() == 0 ? null : chapters.get(0);
    }

    public List<Chapter> queryFromDatabase(Book book) {
        return queryFromDatabase(book.getBookId());
    }

    public List<Chapter> queryFromDatabase(String bookId) {
        List<Chapter> chapters = dataTable.where(
                WhereSegment.equals("t_bookId", bookId),
                OrderSegment.asc("t_chapterIndex"));
        return chapters;
    }

    /**
     * Rows are sorted only by book id, so the order of chapters within one book is not set here.
     */
    public List<Chapter> queryFromDatabase() {
        return dataTable.where(WhereSegment.empty(), OrderSegment.asc("t_bookId"));
    }

    public Chapter quaryFromDatabaseFirst(Book book, int quality) {
        // "First" means chapter index 0 at the given quality.
        return queryFromDatabase(book, 0, quality);
    }

    public Chapter queryFromDatabase(Book book, String chapterTitle, int quality) {
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", book.getBookId()),
                        WhereSegment.equals("t_chapterTitle", chapterTitle))
                .and(WhereSegment.equals("t_quality", quality));
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters.size() == 0 ? null : chapters.get(0);
    }

    public Result<List<Chapter>> queryFromNewWork(Book book, int beginIndex, int endIndex, int quality, boolean checkAsset) {
        // The cache is enabled by default.
        return queryFromNewWork(book, beginIndex, endIndex, quality, true, checkAsset);
    }


    public Result<List<Chapter>> queryFromNewWork(Book book, int beginIndex, int endIndex, int quality, boolean useCache, boolean checkAsset) {
        Result<List<Chapter>> result;
        // On code 0 the body is replaced by the chapters of the requested quality, each tagged
        // with the book id. For example, fetched qualities 0, 1 and 0 with quality 0 leave two
        // chapters. On any other code the result is returned unchanged.
        result = MediaDataFetcher.getInstance().fetchChapters(book.getBookId(), beginIndex, endIndex, useCache, checkAsset);

        if (result.code == 0) {
            List<Chapter> chapters = result.body;
            List<Chapter> filterChapters = new ArrayList<Chapter>();
            for (Chapter each : chapters) {
                if (each.getQuality() == quality) {
                    each.setBookId(book.getBookId());
                    filterChapters.add(each);
                }
            }
            result.body = filterChapters;
        }

        return result;
    }

    /**
     * Both bounds are inclusive: begin 10 and end 19 match indexes 10 through 19. No match gives
     * null rather than an empty list, so callers must check for null.
     */
    public List<Chapter> queryFromDatabase(Book book, int quality, int beginIndex, int endIndex) {
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", book.getBookId()),
                        WhereSegment.equals("t_quality", quality))
                .and(WhereSegment.moreThanEqual("t_chapterIndex", "" + beginIndex))
                .and(WhereSegment.lessThanEqual("t_chapterIndex", endIndex));
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters.size() == 0 ? null : chapters;
    }

    public Chapter queryFromDatabase(Book book, int chapterIndex, int quality) {
        return queryFromDatabase(book.getBookId(), chapterIndex, quality);
    }

    public Chapter queryFromDatabase(String bookId, int chapterIndex, int quality) {
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                        WhereSegment.equals("t_chapterIndex", chapterIndex))
                .and(WhereSegment.equals("t_quality", quality));
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters.size() == 0 ? null : chapters.get(0);
    }

    public boolean hasExistForOnlineChapter(String bookId, int chapterIndex, int quality) {
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                        WhereSegment.equals("t_chapterIndex", chapterIndex))
                .and(WhereSegment.equals("t_quality", quality));
        return dataTable.hasExist(where);
    }

    public boolean hasExistForLocalChapter(String bookId, String path) {

        // The path goes through SecurityStringToolkit.simpleFilter before it enters the condition,
        // the same as in queryFromDatabaseForLocalChapter, so both methods agree on which row
        // matches.
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                WhereSegment.equals("t_path", SecurityStringToolkit.simpleFilter(path)));
        return dataTable.hasExist(where);
    }

    public Chapter queryFromDatabaseForLocalChapter(String bookId, String path) {

        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                WhereSegment.equals("t_path", SecurityStringToolkit.simpleFilter(path)));
        List<Chapter> chapters = dataTable.where(where, OrderSegment.empty());
        return chapters.size() == 0 ? null : chapters.get(0);
    }


    public List<Chapter> queryFromDatabaseWithDownloaded(String bookId) {
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                WhereSegment.equals("t_downloadStatus", 1L));
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters;
    }

    public List<Chapter> queryFromDatabaseWithoutUnDownload(String bookId) {
        // This keeps every row whose status is not 0, so status 1 and any other nonzero value are
        // included.
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                WhereSegment.notEquals("t_downloadStatus", 0L));
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters;
    }

    public List<Chapter> queryFromDatabaseWithoutUnDownload() {
        // This covers all books and sorts only by chapter index, so chapters of different books
        // interleave.
        WhereSegment where = WhereSegment.notEquals("t_downloadStatus", 0L);
        List<Chapter> chapters = dataTable.where(where, OrderSegment.asc("t_chapterIndex"));
        return chapters;
    }


    public int queryChaptersCount(Book book) {
        return queryChaptersCount(book.getBookId());
    }

    public int queryChaptersCount(String bookId) {
        // Only quality 0 rows are counted. checkAndUpdate uses this count as the first index to
        // fetch.
        WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", bookId),
                WhereSegment.equals("t_quality", 0L));
        return dataTable.count(where);
    }

    /**
     * 增量更新章节
     *
     * @return 0 : not update  1: refresh  2 :fail
     */
    public synchronized int checkAndUpdate(Book book, boolean isNotify) {
        //只有是在线书，且才有记录时，才会检测章节
        if (book.getFrom() == Book.BookFrom.ONLINE && BookDataService.getInstance().exist(book.getBookId())) {

            // The count is used directly as the first missing index. That holds only when the
            // stored quality 0 chapters are exactly indexes 0 through count-1. Example: 40 stored
            // and a maximum of 100 fetches indexes 40 through 99.
            int chapterCnt = ChapterDataService.getInstance().queryChaptersCount(book);
            int maxChapterCount = book.getMaxChapterCount();
            // If the count already reaches the maximum, nothing is fetched and the method returns
            // 0.
            if (chapterCnt < maxChapterCount) {
                LogRoot.debug("tr", "checkAndUpdate " + chapterCnt + "  " + maxChapterCount + "  " + isNotify);
                String bookId = book.getBookId();
                int beginIndex = chapterCnt;
                int endIndex = maxChapterCount - 1;
                if (isNotify) {
                    AppModule.showProgressDialog("正在补全章节");
                }
                // The fetch runs with the cache and the asset check both turned off.
                Result<List<Chapter>> resultChapters = MediaDataFetcher.getInstance().fetchChapters(bookId, beginIndex, endIndex,
                        false, false);
                // Cancellation is honoured only when isNotify is true, and it returns 0, the same
                // code as "not updated".
                if (isNotify && AppModule.isCancel()) {
                    return 0;
                }
                if (resultChapters.code != 0) {
                    if (isNotify) {
                        AppModule.showToast(resultChapters.msg);
                        AppModule.hideIndicator();
                    }
                    return 2;
                } else {
                    List<Chapter> chapters = resultChapters.body;
                    for (Chapter each : chapters) {
                        each.setBookId(bookId);
                    }
                    //更新章节
                    if (!getInstance().batchInsertOrUpdate(chapters)) {
                        if (isNotify) {
                            AppModule.hideIndicator();
                        }
                        return 2;
                    }
                    // The preset mode is switched to Normal and saved only after the fetched
                    // chapters have been stored.
                    book.setPresetMode(Book.PresetMode.Normal);
                    BookDataService.getInstance().updateFromDataBaseForPresetMode(book);
                }
                if (isNotify) {
                    AppModule.hideIndicator();
                }
                // Listeners are notified even when isNotify is false. That flag only controls the
                // dialog, toast and indicator.
                BookDataService.getInstance().notifyUpdate(book);
                return 1;
            }
        }
        return 0;
    }


    public void checkLocalChapterUpdate(Tuple<Book, List<Chapter>> result) {
        Book book = result.getArg1();
        List<Chapter> chapters = result.getArg2();
        // An empty list writes nothing and skips renumbering.
        if (chapters.size() == 0) return;
        batchInsertOrUpdate(chapters);
        resetLocalChapterIndex(book);
    }


    /**
     * 重置本地书章节Index，
     */
    public void resetLocalChapterIndex(Book book) {
        // All chapters of the book, at every quality, are sorted with LocalChapterTitleComparator
        // and given indexes 0 to n-1 in that order, then written back together.
        List<Chapter> chapters = queryFromDatabase(book);
        Collections.sort(chapters, new LocalChapterTitleComparator());
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            chapter.setChapterIndex(i);
        }
        batchInsertOrUpdate(chapters);

        Book lastPlayBook = MediaService.getInstance().getLastPlayBook();
        // A chapter's index may have changed, so if this book is the last played one, its last
        // chapter is looked up again by path, which stays the same while the index changes. The
        // lookup may return null if no row has that path.
        if (book.equals(lastPlayBook)) {
            Chapter lastPlayChapter = MediaService.getInstance().getLastPlayChapter();
            if (lastPlayChapter != null) {
                Chapter newLastPlayChapter = ChapterDataService.getInstance().queryFromDatabaseForLocalChapter(book.getBookId(), lastPlayChapter.getPath());
                MediaService.getInstance().updatePlayTask(lastPlayBook, newLastPlayChapter);
            }
        }
    }


    public Chapter queryLastPlayChapter(Book book) {
        Chapter result = null;
        if (book != null) {
            // A stored copy of the book is preferred for its current last-played chapter id. An
            // unstored book uses the id on the object passed in. A null book gives null.
            Book ownBook = book;
            if (BookDataService.getInstance().exist(book.getBookId())) {
                ownBook = BookDataService.getInstance().queryFromDatabase(book.getBookId());
            }
            WhereSegment where = WhereSegment.and(WhereSegment.equals("t_bookId", ownBook.getBookId()),
                    WhereSegment.equals("_id", ownBook.getLastPlayChapterId()));
            List<Chapter> chapters = dataTable.where(where, OrderSegment.empty());
            if (chapters.size() != 0) {
                result = chapters.get(0);
            }

        }
        return result;
    }


    /**
     * 通过存储查询如最后正在播放的Chapter, 如果不存在，返回null
     */
    public Chapter queryLastPlayChapterFromStorage() {
        Book book = BookDataService.getInstance().queryLastPlayBookFromStorage();
        // With no last-played book in storage, there is nothing to look up.
        if (book == null) return null;
        return ChapterDataService.getInstance().queryFromDatabase(book.getLastPlayChapterId());
    }


    public boolean updateFromDatabaseForPosition(Chapter chapter) {
        boolean result;

        try {
            // Rows are matched by book and chapter index only, not by quality, so every quality's
            // row at that index gets the same position and duration. Exceptions become false
            // without being logged.
            WhereSegment where1 = WhereSegment.equals("t_bookId", chapter.getBookId());
            WhereSegment where2 = WhereSegment.equals("t_chapterIndex", chapter.getChapterIndex());
            WhereSegment where = where1.and(where2);
            String[] currentDurationPair = new String[]{"t_currentDuration", "" + chapter.getCurrentDuration(), };
            String[] durationPair = new String[]{"t_duration", "" + chapter.getDuration()};
            dataTable.updateField(where, new String[][]{currentDurationPair, durationPair});
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }


    public boolean updateFromDatabaseForFileSize(Chapter chapter) {
        boolean result;

        try {
            // Only the file size column is updated, through the table's single-column overload.
            dataTable.updateField(chapter, "t_fileSize", "" + chapter.getFileSize());
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }


    public boolean updateFromDatabaseForDownloadStatus(Chapter chapter) {
        boolean result;

        try {
            dataTable.updateField(chapter, "t_downloadStatus", "" + chapter.getDownloadStatus());
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public int queryDownloadStatus(String bookId, int chapterIndex, int quality) {
        WhereSegment where = WhereSegment.equals("t_bookId", bookId).
                and(WhereSegment.equals("t_chapterIndex", chapterIndex)).
                and(WhereSegment.equals("t_quality", quality));
        Object result = dataTable.queryOneValueByTid(where, "t_downloadStatus", 1);
        // -1 marks "no value found", which is distinct from the stored statuses 0 and 1.
        return result == null ? -1 : (Integer) result;
    }
}
