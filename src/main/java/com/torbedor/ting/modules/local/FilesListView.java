/*
 * Lists the entries of one directory in a floatable list view with labels disabled, a footer row
 * and a placeholder view for an empty list. setDirectory reads the directory through the current
 * file filter, wraps each file as a Normal item keyed by its absolute path, sorts the items with
 * FileNameComparator, runs them through the shared FileListFilter, then installs a new adapter
 * with its handlers bound. The first visible position is stored per directory path, saved before
 * each directory or mode change and restored afterwards, so returning to a folder keeps its scroll
 * position. The selection methods change the adapter's items in place and then notify the adapter,
 * so they need a loaded directory first.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.torbedor.ting.base.Callback;
import com.torbedor.ting.controls.LabelFloatableListView;
import com.torbedor.ting.controls.RelativeLayoutEx;
import com.torbedor.ting.controls.floatablelist.EnumFloatableListItem;
import com.torbedor.ting.controls.floatablelist.FloatableListItem;
import com.torbedor.tingreader.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件列表控件
 */
public class FilesListView extends RelativeLayoutEx {

    private LabelFloatableListView<FileItem> listView;
    /**
     * Passed to File.listFiles; when it is null, every entry is listed.
     */
    private FileFilter fileFilter;
    private FileListAdapter adapter;
    Callback<FloatableListItem<FileItem>> longClickCallback;
    Callback<FloatableListItem<FileItem>> checkCallback;
    /**
     * Filled by setSelectCallback.
     */
    Callback<FloatableListItem<FileItem>> clickCallback;
    /**
     * Filled by setClickCallback.
     */
    protected Callback<FloatableListItem<FileItem>> selectCallback;
    /**
     * First visible position per directory path; entries are overwritten but never removed, and a
     * null key is stored if a position is saved before any directory is set.
     */
    private Map<String, Integer> scrollPositions;
    private String currentDir;
    private View emptyHolder;

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs   attributes
     */
    public FilesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scrollPositions = new HashMap<String, Integer>();

        LayoutInflater.from(getContext())
                .inflate(R.layout.ctl_fileslistview, this);

        listView = (LabelFloatableListView<FileItem>) findViewById(R.id.lvFiles);
        emptyHolder = findViewById(R.id.ivEmptyHolder);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View footerHolder = inflater.inflate(R.layout.localfiles_footer_holder, null);
        listView.addFooterView(footerHolder);

        // Labels are turned off, so the list shows plain rows only.
        listView.disableLabel();
    }

    /**
     * 设置列表项单击事件处理函数
     *
     * @param c an instance of callback
     */
    public void setSelectCallback(Callback<FloatableListItem<FileItem>> c) {
        this.clickCallback = c;
    }

    /**
     * 设置列表项长按事件处理函数
     *
     * @param c an instance of callback
     */
    public void setLongClickCallback(Callback<FloatableListItem<FileItem>> c) {
        this.longClickCallback = c;
    }

    /**
     * 设置列表项勾选事件处理函数
     *
     * @param c an instance of callback
     */
    public void setCheckCallback(Callback<FloatableListItem<FileItem>> c) {
        this.checkCallback = c;
    }

    /**
     * 设置列表项选择回调
     *
     * @param c an instance of callback
     */
    public void setClickCallback(Callback<FloatableListItem<FileItem>> c) {
        this.selectCallback = c;
    }

    /**
     * 设置当前目录
     *
     * @param path full path of the new directory
     */
    public void setDirectory(String path) {
        // A null or empty path leaves the list, currentDir and the saved positions unchanged.
        if (path == null || path.isEmpty()) {
            return;
        }

        // Saved under the old currentDir before it is replaced, so coming back to that folder
        // restores its position.
        saveScrollPosition();

        currentDir = path;

        File dir = new File(path);
        // listFiles returns null when the path is not a directory or cannot be read; in that case
        // the old items stay on screen, although currentDir already holds the new path.
        File[] files = dir.listFiles(fileFilter);

        if (files != null) {
            ArrayList<FloatableListItem<FileItem>> items = new ArrayList<FloatableListItem<FileItem>>();

            for (File file : files) {
                FloatableListItem<FileItem> item = new FloatableListItem<FileItem>();
                item.setType(EnumFloatableListItem.Normal);

                FileItem dataItem = new FileItem(file);

                // The absolute path keys the item, so each entry in one listing has a distinct
                // key.
                item.setKey(file.getAbsolutePath());
                item.setData(dataItem);

                items.add(item);
            }

            // Sorting happens before the shared filter, and the filter's returned list replaces
            // the one built here.
            Collections.sort(items, new FileNameComparator());

            items = FileListFilter.getInstance().filter(items);

            if (adapter != null) {
                // The previous adapter is released before it is replaced, so only the newest
                // adapter stays in use.
                adapter.release();
            }
            adapter = new FileListAdapter(getContext(), items);

            // The handlers are bound again on every load because each listing creates a new
            // adapter.
            bindCallbacks();

            listView.setFloatableAdapter(adapter);

            // The placeholder counts the items left after filtering, so a folder whose entries are
            // all filtered out also shows it.
            if (items.size() == 0) {
                emptyHolder.setVisibility(View.VISIBLE);
            } else {
                emptyHolder.setVisibility(View.GONE);
            }

            // For a folder seen before, the list jumps back to its saved first position; a new
            // folder has no entry, so nothing is restored.
            restoreScrollPosition();
        }
    }

    private void bindCallbacks() {
        adapter.setClickHandler(new ItemClickHandler(this));
        adapter.setLongClickHandler(new ItemLongClickHandler(this));
        adapter.setSelectHandler(new ItemSelectHandler(this));
        adapter.setCheckHandler(new ItemCheckHandler(this));
    }

    /**
     * 启用或关闭所有项的选择模式
     *
     * @param selectMode select mode
     */
    public void setSelectMode(boolean selectMode) {
        // The directory is the same before and after, so saving and then restoring keeps the
        // visible rows in place across the redraw.
        saveScrollPosition();

        adapter.setSelectMode(selectMode);
        adapter.notifyDataSetChanged();

        restoreScrollPosition();
    }

    /**
     * 保存当前目录的可见项位置
     */
    public void saveScrollPosition() {
        int pos = listView.getFirstVisiblePosition();
        // Any earlier entry for the same directory is overwritten.
        scrollPositions.put(currentDir, pos);
    }

    /**
     * 还原当前选择目录的可见项位置
     */
    public void restoreScrollPosition() {
        if (scrollPositions.containsKey(currentDir)) {
            // The stored Integer is unboxed here; containsKey above guarantees the entry exists.
            int p = scrollPositions.get(currentDir);
            listView.setSelection(p);
        }
    }

    /**
     * 获取列表中所有项目
     *
     * @return List of FloatableListItem&lt;FileItem&gt;
     */
    public List<FloatableListItem<FileItem>> getItems() {
        return adapter.getItems();
    }

    /**
     * 获取已经选中的所有项目
     *
     * @return 选中项目的列表
     */
    public List<FloatableListItem<FileItem>> getSelectedItems() {
        List<FloatableListItem<FileItem>> items = getItems();
        List<FloatableListItem<FileItem>> selected = new ArrayList<FloatableListItem<FileItem>>();

        if (items != null) {
            for (FloatableListItem<FileItem> item : items) {
                // Only Normal items are reported, so label rows are never returned as selected
                // even when their selected flag is set.
                if (item.isSelected() && item.getType() == EnumFloatableListItem.Normal) {
                    selected.add(item);
                }
            }
        }

        return selected;
    }

    /**
     * 选中所有项
     */
    public void selectAll() {
        List<FloatableListItem<FileItem>> items = getItems();
        // Unlike getSelectedItems, this loop changes every item whatever its type and assumes the
        // adapter exists.
        for (FloatableListItem<FileItem> item : items) {
            item.setSelected(true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 取消所有项的选择
     */
    public void unselectAll() {
        List<FloatableListItem<FileItem>> items = getItems();
        for (FloatableListItem<FileItem> item : items) {
            item.setSelected(false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 反选所有项
     */
    public void invertSelection() {
        List<FloatableListItem<FileItem>> items = getItems();
        for (FloatableListItem<FileItem> item : items) {
            // Each flag is flipped, so with three items of which one is selected, two end up
            // selected.
            item.setSelected(!item.isSelected());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 判断列表是否已经进入选择模式
     *
     * @return true表示已经开启模式，false表示未开启
     */
    public boolean isSelectMode() {
        // Before the first successful setDirectory there is no adapter, so the answer is false.
        return adapter == null ? false : adapter.isSelectMode();
    }

}
