/*
 * Renders one row of the local file list from a FloatableListItem that wraps a FileItem. initViews
 * inflates the row layout once and attaches click, long-click, delete and check-change listeners
 * to the inner views, each constructed with this view. bind can be called again for another item
 * and redraws the name, size, icon, check state and divider from that item. The callback setters
 * and setSelectMode only store values or switch visibility, so they do not depend on bind having
 * run. Select mode shows the check box and hides the delete button; turning it off reverses both.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.torbedor.ting.base.Callback;
import com.torbedor.ting.base.FileIconMapper;
import com.torbedor.ting.controls.RelativeLayoutEx;
import com.torbedor.ting.controls.floatablelist.FloatableListItem;
import com.torbedor.tingreader.R;

/**
 * 本地文件列表项
 */
public class FileDataItemView extends RelativeLayoutEx {

    private View deleteButton;
    private View divider;
    CheckBox checkBox;
    /**
     * Holds the last value given to setSelectMode; the visibility switching happens in that
     * method.
     */
    boolean selectMode;
    Callback<FloatableListItem<FileItem>> checkCallback;
    private ImageView iconView;
    Callback<FloatableListItem<FileItem>> clickCallback;
    Callback<FloatableListItem<FileItem>> longClickCallback;
    /**
     * The row last passed to bind; each bind replaces it.
     */
    FloatableListItem<FileItem> item;
    Callback<FloatableListItem<FileItem>> deleteCallback;

    /**
     * constructor
     *
     * @param context context
     */
    public FileDataItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.ctl_local_fileitem, this);

        iconView = (ImageView) findViewById(R.id.icon);
        // The whole row area takes click and long click, while the delete button and check box get
        // their own listeners below.
        View cv = findViewById(R.id.file_browser_item_select_id);

        cv.setOnClickListener(new ItemClickListener(this));
        cv.setOnLongClickListener(new ItemLongClickListener(this));

        deleteButton = findViewById(R.id.btnDelete);
        checkBox = (CheckBox) findViewById(R.id.cbFileItem);

        deleteButton.setOnClickListener(new DeleteClickListener(this));
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));

        divider = findViewById(R.id.areaGroupDivider);
    }

    /**
     * 绑定数据项
     *
     * @param item File item
     */
    public void bind(FloatableListItem<FileItem> item) {
        // Kept on the view so the bound row is still known after bind returns.
        this.item = item;
        FileItem file = item.getData();

        String itemName = file.getName();

        setTextById(R.id.text, itemName);

        // 如果是目录则不显示大小、日期等信息
        if (file.isDirectory()) {
            // A directory also gets its size text cleared, so a view rebound from a file to a
            // directory shows no old size.
            setTextById(R.id.item_size, "");
            findViewById(R.id.fileInfoPanel).setVisibility(GONE);

        } else {
            // The size text is prefixed with the Chinese word for file and a space.
            String size = "文件 " + file.getSizeText();
            setTextById(R.id.item_size, size);
            findViewById(R.id.fileInfoPanel).setVisibility(VISIBLE);
        }

        // 设置文件类型的图标
        int iconRid = FileIconMapper.getIconRes(file.getFileType());
        iconView.setImageResource(iconRid);
        // Check state is read from the item rather than kept in the box, so selection follows the
        // item across rebinds; setChecked fires the check-change listener only when the state
        // actually changes.
        checkBox.setChecked(this.item.isSelected());

        // Divider visibility is set per item in both branches, so a rebound view never keeps the
        // previous row's divider.
        if (this.item.isDividerVisible()) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

    /**
     * 设置文件单击事件处理函数
     *
     * @param c an instance of Callback
     */
    public void setClickCallback(Callback<FloatableListItem<FileItem>> c) {
        this.clickCallback = c;
    }

    /**
     * 设置文件长按事件处理函数
     *
     * @param c an instance of callback
     */
    public void setLongClickCallback(Callback<FloatableListItem<FileItem>> c) {
        this.longClickCallback = c;
    }

    /**
     * 设置文件勾选事件处理器
     *
     * @param c an instance of callback
     */
    public void setCheckCallback(Callback<FloatableListItem<FileItem>> c) {
        this.checkCallback = c;
    }

    /**
     * 设置或取消选择模式
     * <p>
     * 此方法会重置相关控件的可见性
     * </p>
     *
     * @param selectMode true: 选择模式开启，false：选择模式关闭
     */
    public void setSelectMode(boolean selectMode) {
        // Only the two controls are switched; the bound item and its checked state are left as
        // they are.
        this.selectMode = selectMode;

        if (selectMode) {
            checkBox.setVisibility(VISIBLE);
            deleteButton.setVisibility(GONE);
        } else {
            checkBox.setVisibility(GONE);
            deleteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置删除按钮单击事件处理器
     *
     * @param c the callback
     */
    public void setDeleteCallback(Callback<FloatableListItem<FileItem>> c) {
        this.deleteCallback = c;
    }
}
