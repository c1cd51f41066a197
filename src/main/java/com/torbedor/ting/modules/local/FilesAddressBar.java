/*
 * Shows a directory as a row of clickable path segments inside a horizontal scroll view, with a
 * fixed first segment for the root. setRootPath should be called first: it clears the segments and
 * records the root path and label that setPath later uses to decide where segments begin. setPath
 * then adds one segment per path component after the root, and each segment holds the prefix path
 * up to its component. A click on any segment passes that path to the path callback unless
 * navigation is locked. Both setters end by calling scrollToEnd so the deepest segment is brought
 * into view.
 */
package com.torbedor.ting.modules.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.torbedor.ting.base.Callback;
import com.torbedor.ting.controls.RelativeLayoutEx;
import com.torbedor.tingreader.R;

/**
 * 文件目录地址栏
 */
public class FilesAddressBar extends RelativeLayoutEx {

    /**
     * Receives the full prefix path of a clicked segment.
     */
    private Callback<String> pathCallback;
    /**
     * Root path from setRootPath; setPath never changes it, so getPath returns the root rather
     * than the deepest directory shown.
     */
    private String currentPath;
    ViewGroup segmentsPanel;
    private PathSegmentItem firstSegment;
    private String rootLabel;
    HorizontalScrollView segmentScroll;
    /**
     * True after setNavigable(false); segment clicks are then ignored.
     */
    protected boolean locked;

    /**
     * constructor
     *
     * @param context context
     * @param attrs   attributes
     */
    public FilesAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.ctl_filesaddressbar, this);

        segmentScroll = (HorizontalScrollView) findViewById(R.id.svSegments);
        segmentsPanel = (ViewGroup) findViewById(R.id.segmentsPanel);
        firstSegment = (PathSegmentItem) findViewById(R.id.firstPathSegment);

    }

    /**
     * Covers the root segment and the segments present now; segments built later by setPath are
     * created without a call to setItemEnabled.
     */
    public void setSegmentsEnabled(boolean b) {
        firstSegment.setItemEnabled(b);
        int cc = segmentsPanel.getChildCount();
        for (int i = 0; i < cc; i++) {
            View s = segmentsPanel.getChildAt(i);
            ((PathSegmentItem) s).setItemEnabled(b);
        }
    }

    /**
     * 设置文件路径字符串
     *
     * @param path path string
     */
    public void setPath(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        // Showing the root again rebuilds from the root, which clears every segment and reuses the
        // stored label.
        if (path.equals(currentPath)) {
            setRootPath(path, rootLabel);
            return;
        }

        clearSegments();

        // 将要拼接的index
        int addIndex = 1;
        // Under the root, segments start after the root and its slash; with no root yet, or a path
        // outside it, they start at index 1, after a leading slash, so every component gets a
        // segment.
        if (currentPath == null || path.startsWith(currentPath)) {
            // currentPath长度 + / 号
            addIndex = currentPath != null ? currentPath.length() + 1 : 1;
        }

        // 内置目录或者非内置目录处于同一条路径内
        for (; addIndex < path.length(); ) {
            // Example: root /sdcard (length 7) and path /sdcard/Music/a (length 15): start at 8,
            // next slash at 13 gives subpath /sdcard/Music titled Music, then from 14 no slash
            // remains, so the subpath is the whole path titled a, and the index passes the end.
            int index = addIndex;
            addIndex = path.indexOf("/", index);
            String subpath;

            // 最后一个
            if (addIndex < 0) {
                // No further slash means this is the last component, so the whole path is its
                // subpath and moving the index to the end finishes the loop.
                addIndex = path.length();
                subpath = path;

            } else {
                subpath = path.substring(0, addIndex);
            }

            // The title is the text after the last slash of the subpath.
            int pos = subpath.lastIndexOf("/");
            String title = subpath.substring(pos + 1);

            PathSegmentItem segment = new PathSegmentItem(getContext());
            segment.setSegmentText(title);
            // Each segment keeps its own prefix path, so a click reports that ancestor directory
            // rather than the deepest one.
            segment.setOnClickListener(new SegmentClickListener(subpath));

            segmentsPanel.addView(segment);

            // Skips the slash so the next search starts at the following component.
            addIndex += 1;

        }

        scrollToEnd();
    }

    /**
     * 根目录
     *
     * @param rootPath 根路径
     * @param rootName 根目录名称
     */
    public void setRootPath(String rootPath, String rootName) {
        // 删除已经添加的Segment
        clearSegments();

        // 请空当前Paths,加入根Path
        currentPath = rootPath;
        // The label is stored so setPath can rebuild the root with the same name.
        rootLabel = rootName;
        // A null or empty name leaves the first segment's existing text in place.
        if (rootName != null && !rootName.isEmpty()) {
            firstSegment.setSegmentText(rootName);
        }
        // The root segment's listener is replaced on every call, so it always reports the latest
        // root path.
        firstSegment.setOnClickListener(new SegmentClickListener(rootPath));

        scrollToEnd();
    }

    /**
     * 获取当前所在目录地址
     *
     * @return full path
     */
    public String getPath() {
        return currentPath;
    }

    /**
     * 清除所有Segments
     */
    private void clearSegments() {
        // 释放Click监听
        int cc = segmentsPanel.getChildCount();
        // Listeners are detached before removal so the removed views no longer hold inner
        // listeners tied to this bar.
        for (int i = 0; i < cc; i++) {
            View s = segmentsPanel.getChildAt(i);
            s.setOnClickListener(null);
        }
        segmentsPanel.removeAllViews();
    }

    /**
     * 滚动到末尾
     */
    public void scrollToEnd() {
        postTask(new ScrollToEndTask(this));
    }

    /**
     * 设置路径改变回调
     *
     * @param pathCallback path callback object
     */
    public void setPathCallback(Callback<String> pathCallback) {
        this.pathCallback = pathCallback;
    }

    class SegmentClickListener implements OnClickListener {

        private String path;

        public SegmentClickListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View view) {
            // Locked state is checked at click time, so setNavigable applies to segments that
            // already exist.
            if (locked) {
                return;
            }

            if (pathCallback != null) {
                pathCallback.call(this.path);
            }
        }
    }

    public void setNavigable(boolean b) {
        // Navigable and locked are stored as opposites.
        this.locked = !b;
    }

}
