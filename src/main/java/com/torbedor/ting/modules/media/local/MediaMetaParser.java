/*
 * Reads a media file's duration into a MediaMeta. On API level GINGERBREAD_MR1 and above it reads
 * MediaMetadataRetriever's duration key; below that it uses DurationToker.getTime on the file. The
 * static parseMediaFile creates and releases a retriever on each call and turns any failure into a
 * duration of 0. The instance path reuses one retriever: prepareParser must run before parseFile,
 * dispose releases the retriever, and finalize calls dispose.
 */
package com.torbedor.ting.modules.media.local;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.torbedor.ting.base.log.LogRoot;

import java.io.File;

public class MediaMetaParser {

    /**
     * Shared by every parseFile call; it is null before prepareParser runs and after dispose.
     */
    private MediaMetadataRetriever mediaMetaRetreiever;

    public static MediaMeta parseMediaFile(String filePath) {
        MediaMeta mediaMeta = new MediaMeta();
        try {
            long duration = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(filePath);
                    // The duration comes back as a string of milliseconds; if it is null or not a
                    // number, parseLong throws, the outer catch logs the error, and the duration
                    // stays 0.
                    duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // Released in finally, so the native retriever is freed even when
                    // setDataSource or parsing throws.
                    mmr.release();
                }
            } else {
                DurationToker durationToker = new DurationToker();
                File fileMedia = new File(filePath);
                duration = durationToker.getTime(fileMedia);
            }
            mediaMeta.setDuration(duration);
        } catch (Exception ex) {
            LogRoot.error("tr", ex);
        }
        return mediaMeta;
    }

    public void prepareParser() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mediaMetaRetreiever = new MediaMetadataRetriever();
            }
        } catch (Exception ex) {
            LogRoot.error("tr", ex);
        }
    }

    public void dispose() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (mediaMetaRetreiever != null) {
                try {
                    mediaMetaRetreiever.release();
                } catch (Exception ex) {
                    LogRoot.error("tr", ex);
                }
                // Setting the field to null makes a second dispose, for example from finalize, do
                // nothing.
                mediaMetaRetreiever = null;
            }
        }
    }

    /**
     * Unlike parseMediaFile, errors reach the caller here, and on newer API levels a call before
     * prepareParser throws NullPointerException on the null retriever.
     */
    public MediaMeta parseFile(String filePath) {
        MediaMeta mediaMeta = new MediaMeta();
        long duration = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mediaMetaRetreiever.setDataSource(filePath);
            duration = Long.parseLong(mediaMetaRetreiever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } else {
            DurationToker durationToker = new DurationToker();
            File fileMedia = new File(filePath);
            duration = durationToker.getTime(fileMedia);
        }
        mediaMeta.setDuration(duration);
        return mediaMeta;
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }
}
