/*
 * Static helpers for the download area. They remove a chapter's stored token and audio files,
 * remove a book's directory once it is empty, report filesystem capacity and free space through
 * StatFs, sum the bytes under the download directory, and resolve external storage roots. Most
 * methods take their directory from PlayerBehavior.getDownloadDir. The two store-size methods show
 * a toast and return 0 when that directory cannot be read.
 */
package com.torbedor.ting.base;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.seldato.util.io.StorageUtils;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.authorize.VerifyAuthorize;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.List;

public class TingFilesToolkit {

    public static void deleteChapter(Chapter chapter) {
        // The token is removed even when the chapter has no path. The .partial sibling is also
        // deleted, which clears an unfinished download.
        VerifyAuthorize.deleteToken(chapter.getBookId(), chapter.getChapterIndex(), chapter.getQuality());
        if (null != chapter.getPath()) {
            FileUtils.delete(chapter.getPath());
            FileUtils.delete(chapter.getPath() + ".partial");
        }
    }

    /**
     * Deletes the book directory only when it and both quality subfolders (the title plus 流畅版 or
     * 高品质) list as empty. list() returns null for a missing or unreadable directory, and that case
     * also counts as empty.
     */
    public static void clearBookDir(Book book) {
        String root = PATH.getBookDir(book);
        String rootFluent = root + "/" + book.getTitle() + "（流畅版）";
        String rootHigh = root + "/" + book.getTitle() + "（高品质）";
        File file = new File(root);
        File fileFluent = new File(rootFluent);
        File fileHigh = new File(rootHigh);
        boolean isFluentEmpty = false;
        boolean isHighEmpty = false;
        boolean isEmpty = false;
        if (null == fileFluent || null == fileFluent.list() || (null != fileFluent && fileFluent.list().length == 0)) {
            isFluentEmpty = true;
        }
        if (null == fileHigh || null == fileHigh.list() || (null != fileHigh && fileHigh.list().length == 0)) {
            isHighEmpty = true;
        }
        if (null == file || null == file.list() || (null != file && file.list().length == 0)) {
            isEmpty = true;
        }
        if (isEmpty && isFluentEmpty && isHighEmpty) {
            FileUtils.delete(file);
        }
    }

    public static void deleteChapters(List<Chapter> chapters) {
        for (Chapter chapter : chapters) {
            deleteChapter(chapter);
        }
    }

    public static long getStoreSize() {
        String baseDir = PlayerBehavior.getDownloadDir();
        if (null != baseDir && FileUtils.isDirectoryAccessiable(baseDir)) {
            return calcTotalCapacity(baseDir);
        } else {
            AppModule.showToast(R.string.tip_dir_cannotread);
            return 0;
        }
    }

    /**
     * Gives the size of the whole filesystem holding homepath as block size times block count,
     * e.g. 4096 * 1,000,000 = 4,096,000,000 bytes. Returns 0 when the path is null or
     * inaccessible.
     */
    public static long calcTotalCapacity(String homepath) {
        long mTotalCapacity = 0L;
        if (null != homepath && FileUtils.isDirectoryAccessiable(homepath)) {
            StatFs statfs = new StatFs(homepath);
            long size = statfs.getBlockSize();
            long count = statfs.getBlockCount();
            mTotalCapacity = size * count;
        }
        return mTotalCapacity;
    }
    
    /**
     * Works like calcTotalCapacity but counts only the available blocks, so the result is free
     * space rather than total size.
     */
    public static long calcFreeCapacity(String homepath) {
        long mFreeCapacity = 0L;
        if (null != homepath && FileUtils.isDirectoryAccessiable(homepath)) {
            StatFs statfs = new StatFs(homepath);
            long size = statfs.getBlockSize();
            long count = statfs.getAvailableBlocks();
            mFreeCapacity = size * count;
        }
        return mFreeCapacity;
    }
    
    public static long getTingDataSize(){
        String downloadPath = PlayerBehavior.getDownloadDir();
        File f = new File(downloadPath);
        return getFileSize(f);
    }
    /**
     * Recursively sums file lengths below f. A directory whose listFiles returns null adds 0, and
     * a null f gives 0.
     */
    public static long getFileSize(File f)
    {
        long size = 0;
        if(f != null)
        {
            if(f.isDirectory())
            {
                File[] files = f.listFiles();
                if (files != null)
                {
	                for (File ft : files)
	                    size += getFileSize(ft);
                }
            }
            else
            {
        	    size += f.length();
            }
        }
        return size;
    }
    
    public static long getFreeStoreSize() {
        String baseDir = PlayerBehavior.getDownloadDir();
        if (null != baseDir && FileUtils.isDirectoryAccessiable(baseDir)) {
            return calcFreeCapacity(baseDir);
        } else {
            AppModule.showToast(R.string.tip_dir_cannotread);
            return 0;
        }
    }

    /**
     * True only when the download directory is readable and writable and has more than 5 whole MiB
     * free. Integer division drops the remainder, so 5.9 MiB becomes 5 and fails the check. Any
     * exception is logged and gives false.
     */
    public static boolean hasStorageSpaceFree() {
        boolean hasFree = false;
       
    	try {
    	    String savePath = PlayerBehavior.getDownloadDir();
    	    
    	    if(new File(savePath).canRead() && new File(savePath).canWrite()){
    	        StatFs statfs = new StatFs(savePath);
                //判断有效空间是否超过5m
                long blockSize = 0;
                long availableBlocks = 0;
                // The long-returning StatFs getters are used from API 18 on; older releases fall
                // back to the int versions.
                if (VersionUtil.supportVer(18)) {
                    blockSize = statfs.getBlockSizeLong();
                    availableBlocks = statfs.getAvailableBlocksLong();
                }else{
                    blockSize = statfs.getBlockSize();
                    availableBlocks = statfs.getAvailableBlocks();
                }
                    
    	        if((availableBlocks * blockSize / 1024 / 1024) > 5){
                    hasFree = true;
                }
    	    }
    	    
        } catch (Exception e) {
            LogRoot.error("tr", e);
        }
        return hasFree;
    }
    
    
    /**
     * @return 4.4以下版本
     */
    public static boolean isSysVerLower44(){
        // True for API 18 or lower, i.e. releases before 4.4, which is API 19.
        return (Build.VERSION.SDK_INT <= 18);
    }
    
    /**
     * @return 如果有外插卡，则返回外插卡根目录。否则，返回""
     */
    public static String getExtCardPath(Context context){
        // Yields "" instead of null when the second external path is unknown or its card is not
        // mounted.
        String path = StorageUtils.getSecondExterPath();
        if(path==null || !StorageUtils.isSecondSDcardMounted())
            path = "";
        
        return path;
    }
    
    /**
     * @return 如果有sdcard，则返回sd卡根目录。否则，返回""
     */
    public static String getSdcardPath(Context context){
        // Same rule applied to the first external storage path.
        String path = StorageUtils.getFirstExterPath();
        if(path==null || !StorageUtils.isFirstSdcardMounted())
            path = "";
        
        return path;
    }
}
