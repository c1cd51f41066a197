/*
 * Row model pairing a Book with one of its Chapters, plus a checked flag read by the adapter's
 * selection queries.
 */
package com.torbedor.ting.modules.download;

import com.torbedor.ting.base.TimeToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;

import java.io.File;

public class DownloadListItemData {

    private Book book;

    private Chapter chapter;

    private boolean mChecked;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean isChecked) {
        mChecked = isChecked;
    }

    public String getInfo() {
        long duration = chapter.getDuration();
        return String.format("时长:%s", TimeToolkit.timeToMediaString(duration));
    }

    public int getFrom() {
        return book.getFrom();
    }

    /**
     * Asks DownloadTaskService for the live status and writes it back into the chapter, so later
     * reads of chapter.getDownloadStatus see the same value.
     */
    public int getDownloadStatus() {
        int status = DownloadTaskService.getInstance().getDownloadStatus(book, chapter);
        chapter.setDownloadStatus(status);
        return status;
    }

    /**
     * Computes a percentage from the length of path + ".partial" against getFileSize. For example,
     * 3,000,000 of 12,000,000 bytes gives 25. A missing partial file has length 0, and a zero
     * total also yields 0. The long cast keeps currentLength * 100 from overflowing an int.
     */
    public int getDownloadProgress() {
        Chapter downloadChapter = getDownloadChapter();
        if (downloadChapter == null) {
            return 0;
        } else {
            String pathTemp = downloadChapter.getPath() + ".partial";
            File fileTemp = new File(pathTemp);
            int currentLength = (int) fileTemp.length();
            int totalLength = (int) downloadChapter.getFileSize();
            int progress = 0;
            if (totalLength != 0) {
                progress = (int) ((long) currentLength * 100 / totalLength);
            }
            return progress;
        }
    }

    public Chapter getDownloadChapter() {
        return chapter;
    }
}
