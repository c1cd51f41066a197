/*
 * Combines an address bar, a file list and an up button into one browsing control, with currentDir
 * as the directory the list shows. goUp, setDirectory and the three show methods for the download,
 * storage-card and internal directories all end in setCurrentDir, which checks that the directory
 * is readable, notifies the directory-change listener, then updates the address bar and reloads
 * the list. The show methods set a new root on the address bar first, and that root later bounds
 * goUp, which stops once currentDir equals it. Selection calls are passed to the list, and select
 * mode also locks navigation through the address bar.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.torbedor.ting.base.AppContext;
import com.torbedor.ting.base.Callback;
import com.torbedor.ting.base.PathChangeListener;
import com.torbedor.ting.base.StoragePaths;
import com.torbedor.ting.base.file.FileUtil;
import com.torbedor.ting.controls.RelativeLayoutEx;
import com.torbedor.ting.controls.floatablelist.FloatableListItem;
import com.torbedor.ting.modules.media.filter.MediaFileFilter;
import com.torbedor.ting.modules.setting.NightModeSetting;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.List;

/**
 * 本地文件浏览控件
 */
public class FilesBrowser extends RelativeLayoutEx {

    private FilesListView listView;
    private ImageView upButton;
    private FilesAddressBar addressBar;
    /**
     * Changed only by setCurrentDir after a readability check; null until the first successful
     * call.
     */
    private String currentDir;
    Callback<FloatableListItem<FileItem>> selectCallback;
    /**
     * Stored by setItemCallback.
     */
    protected Callback<FloatableListItem<FileItem>> itemCallback;
    private PathChangeListener<String, String> dirChangeListener;

    /**
     * constructor
     *
     * @param context context
     */
    public FilesBrowser(Context context) {
        super(context);

        init();
    }

    /**
     * File browser
     *
     * @param context context
     * @param attrs   attributes
     */
    public FilesBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.ctl_filesbrowser, this);

        addressBar = (FilesAddressBar) findViewById(R.id.ctlFilesAddr);
        listView = (FilesListView) findViewById(R.id.ctlFilesList);

        addressBar.setPathCallback(new AddressBarCallback(this));
        listView.setSelectCallback(new ItemClickCallback(this));
        listView.setLongClickCallback(new ItemLongClickCallback(this));
        // The filter is installed before any directory is loaded, so every listing goes through
        // it.
        listView.setFileFilter(new MediaFileFilter(true));

        upButton = (ImageView) findViewById(R.id.ivUpDir);
        upButton.setOnClickListener(new UpButtonClickListener(this));
    }

    public void setUpEnabled(boolean b) {
        // Hides the up button and switches the address segments together, so both ways of moving
        // up are turned off or on at once.
        upButton.setVisibility(b ? VISIBLE : GONE);
        addressBar.setSegmentsEnabled(b);
    }

    /**
     * 重新加载当前目录
     */
    public void reload() {
        // Lists currentDir again; while currentDir is still null, FilesListView.setDirectory
        // returns without changing anything.
        listView.setDirectory(currentDir);
    }

    /**
     * 像上级目录移动
     */
    public void goUp() {
        // The address bar returns its root, so going up is refused at the root; for example, with
        // root /sdcard and currentDir /sdcard/Music, one call moves to /sdcard and the next call
        // returns early.
        String addressPath = addressBar.getPath();
        if (addressPath.equals(currentDir)) {
            return;
        }
        File dir = new File(currentDir);
        String parent = dir.getParent();

        // getParent is null at the top of the file system.
        if (parent == null) {
            return;
        }
        File pDir = new File(parent);
        // Only a readable parent is entered; otherwise nothing changes and no toast is shown.
        if (pDir.canRead()) {
            setCurrentDir(parent);
        }

    }

    /**
     * 设置当前目录
     *
     * @param dir a file object of directory
     */
    public void setDirectory(File dir) {
        // Uses the absolute path because the address bar splits the path on slashes starting after
        // its root.
        setCurrentDir(dir.getAbsolutePath());
    }

    /**
     * 设置当前目录并指定名称
     *
     * @param path path
     * @param name name
     */
    public void setPathWithLabel(String path, String name) {
        // Only sets the address bar root and label; unlike the show methods, it neither changes
        // currentDir nor reloads the list.
        addressBar.setRootPath(path, name);
    }

    /**
     * 设置当前目录
     *
     * @param path path
     */
    public void setCurrentDir(String path) {
        String old = currentDir;
        // Assigned only after the readability check, so the field keeps the old path when the
        // toast is shown and the views are not updated.

        if (!FileUtil.isDirReadable(path)) {
            AppContext.showToast(R.string.tip_dir_cannotread);

        } else {
            currentDir = path;
            // The listener gets the old and new paths before the views are updated; old is null on
            // the first successful call.
            if (dirChangeListener != null) {
                dirChangeListener.onDirChanged(old, currentDir);
            }

            // The address bar builds its segments relative to the root that was set earlier, then
            // the list loads the new directory.
            addressBar.setPath(currentDir);
            listView.setDirectory(currentDir);
        }
    }

    /**
     * 设置或取消多选模式
     *
     * @param selectMode select mode
     */
    public void setSelectMode(boolean selectMode) {
        listView.setSelectMode(selectMode);
        // While items are being selected, address bar clicks cannot change the directory; the up
        // button is not affected by this call.
        addressBar.setNavigable(!selectMode);
    }

    /**
     * 显示下载目录
     */
    public void showDownloadDir() {
        // 如果下载目录不存在，则新建
        new File(NightModeSetting.getDownloadDir()).mkdirs();

        // The result of mkdirs is ignored; readability is checked instead, so a folder that could
        // not be created leads to the toast.
        if (!FileUtil.isDirReadable(NightModeSetting.getDownloadDir())) {
            AppContext.showToast(R.string.tip_dir_cannotread);

        } else {
            // The root is set first so the following setCurrentDir builds segments under it,
            // labelled in Chinese as the current download directory.
            addressBar.setRootPath(NightModeSetting.getDownloadDir(), "当前下载目录");
            setCurrentDir(NightModeSetting.getDownloadDir());
        }
    }

    /**
     * 显示外置存储设备(扩展卡)目录
     */
    public void showStorageDir() {
        String storagePath = StoragePaths.getExternalStoragePath(AppContext.getContext());

        // Null is checked first so a missing storage card shows the toast instead of reaching the
        // readability check.
        if (storagePath != null && FileUtil.isDirReadable(storagePath)) {
            addressBar.setRootPath(storagePath, "存储卡目录");
            setCurrentDir(storagePath);
        } else {
            AppContext.showToast(R.string.tip_dir_cannotread);
        }
    }

    /**
     * 显示机身内存储目录
     */
    public void showInternalDir() {
        String sdcardPath = StoragePaths.getInternalStoragePath(AppContext.getContext());

        // Same order as showStorageDir, with the null and unreadable cases combined into the toast
        // branch.
        if (sdcardPath == null || !FileUtil.isDirReadable(sdcardPath)) {
            AppContext.showToast(R.string.tip_dir_cannotread);

        } else {
            addressBar.setRootPath(sdcardPath, "手机内存目录");
            setCurrentDir(sdcardPath);
        }
    }

    /**
     * 获取当前路径字符串
     *
     * @return current directory path
     */
    public String getCurrentDir() {
        return this.currentDir;
    }

    /**
     * 获取地址框中的地址字符串
     *
     * @return address string
     */
    public String getAddressPath() {
        // This is the address bar's root path, which may differ from getCurrentDir when a
        // subfolder is open.
        return addressBar.getPath();
    }

    /**
     * 获取列表中所有项目
     *
     * @return all items of the list
     */
    public List<FloatableListItem<FileItem>> getItems() {
        return listView.getItems();
    }

    /**
     * 获取选择的文件对象
     *
     * @return List of selected files
     */
    public List<FloatableListItem<FileItem>> getSelectedItems() {
        return listView.getSelectedItems();
    }

    /**
     * 全选当前项
     */
    public void selectAll() {
        listView.selectAll();
    }

    /**
     * 取消全选
     */
    public void unselectAll() {
        listView.unselectAll();
    }

    /**
     * 反向选择所有项
     */
    public void invertSelection() {
        listView.invertSelection();
    }

    /**
     * 设置列表项目单击回调
     *
     * @param click an instance of callback
     */
    public void setSelectCallback(Callback<FloatableListItem<FileItem>> click) {
        this.selectCallback = click;
    }

    /**
     * 设置列表项目长按回调
     *
     * @param c an instance of callback
     */
    public void setItemLongClickCallback(Callback<FloatableListItem<FileItem>> c) {
        this.listView.setCheckCallback(c);
    }

    /**
     * 设置列表项目勾选回调
     *
     * @param itemCheck an instance of callback
     */
    public void setItemCheckCallback(Callback<FloatableListItem<FileItem>> itemCheck) {
        this.listView.setClickCallback(itemCheck);
    }

    /**
     * 是否已经进入选择模式
     *
     * @return true: 选择模式开启中，false: 否
     */
    public boolean isSelectMode() {
        // Returns false until a directory has been loaded, because the list has no adapter before
        // then.
        return listView.isSelectMode();
    }

    /**
     * 设置文件项单击回调
     *
     * @param itemCallback an instance of Callback
     */
    public void setItemCallback(Callback<FloatableListItem<FileItem>> itemCallback) {
        this.itemCallback = itemCallback;
    }

    /**
     * 设置目录变更监听器
     *
     * @param listener listener
     */
    public void setDirChangeListener(PathChangeListener<String, String> listener) {
        this.dirChangeListener = listener;
    }

}
