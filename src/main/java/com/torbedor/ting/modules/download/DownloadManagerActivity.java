/*
 * Runs the download management screen. onCreate builds the views, a shared item list with its
 * adapter, and the action menu, then connects inner listener classes to the toolbars, edit panel,
 * menu and adapter. onStart reloads the downloads, starts the play bar's updates and registers one
 * task listener and one state listener with the two manager singletons. onStop removes both
 * listeners and leaves edit mode, so the listeners stay registered only between start and stop.
 * User actions and download events become Runnables handed to ThreadHelper rather than changing
 * views directly.
 */
package com.torbedor.ting.modules.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.Platform.stats.events.EventReporter;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.ting.base.DeviceInfo;
import com.torbedor.ting.base.DialogHelper;
import com.torbedor.ting.base.data.model.DownloadTask;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.DownloadStateManager;
import com.torbedor.ting.modules.ThreadHelper;
import com.torbedor.ting.modules.maingui.HeaderToolBarActivity;
import com.torbedor.ting.modules.maingui.MenuToggleHandler;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManagerActivity extends HeaderToolBarActivity {

    DownloadActionMenu downloadController;
    DownloadManagerAdapter adapter;
    private TaskDownloadListener downloadListener;
    private DownloadStateListener stateListener;

    View dataView;
    ListView listView;
    ProgressBar progressBar;
    TextView freeSizeView;
    TextView tingSizeView;
    TextView otherSizeView;

    HeadToolbar headToolbar;
    HeadEditToolbar headEditToolbar;

    PlayControlBar playControlBar;
    EditPanel editPanel;
    /**
     * The adapter is built over this same list instance, so select-all and unselect-all change the
     * adapter's rows by updating the items in place.
     */
    List<DownloadManagerItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because bindListeners and attachTo use the toolbars, panel,
        // adapter and menu that it creates.
        initViews();
        bindListeners();
        downloadController.attachTo(headToolbar);
        super.setHeaderMenu(downloadController, new MenuToggleHandler(downloadController));
    }

    private void initViews() {
        setContentView(R.layout.download_manager_view);
        downloadController = new DownloadActionMenu(this);
        downloadController.setEditable(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        freeSizeView = (TextView) findViewById(R.id.tvFreeSize);
        tingSizeView = (TextView) findViewById(R.id.tvTingSize);
        otherSizeView = (TextView) findViewById(R.id.tvOhterSize);
        editPanel = (EditPanel) findViewById(R.id.downloadThreeButton);
        playControlBar = (PlayControlBar) findViewById(R.id.downloadManagerlayControlBar);
        dataView = this.findViewById(R.id.onData);
        headToolbar = (HeadToolbar) findViewById(R.id.downloadManagerHeadToolbar);
        headToolbar.setTitle("下载管理");
        headEditToolbar = (HeadEditToolbar) findViewById(R.id.downloadManagerHeadEditToolbar);
        headEditToolbar.setTitle("选择作品");
        listView = (ListView) findViewById(R.id.downloadManagerListVIew);
        addHeaderPadding();
        items = new ArrayList<DownloadManagerItem>();
        adapter = new DownloadManagerAdapter(this, items);
    }

    private void addHeaderPadding() {
        View header = new View(this);
        // A blank header row the width of the screen and 5dp tall gives the list a top gap; at a
        // density of 3 it is 15px tall.
        header.setLayoutParams(new AbsListView.LayoutParams(DeviceInfo.getScreenWidth(),
                DisplayUtil.dipToPixel(this, 5)));
        listView.addHeaderView(header);
    }

    private void bindListeners() {
        headToolbar.setOnBackClickListener(new BackClickListener(this));
        headEditToolbar.setOnCancelClickListener(new CancelEditListener(this));
        downloadController.setOnActionListener(new AllActionListener());
        editPanel.setOnEditActionListener(new EditPanelListener());
        adapter.setOnItemActionListener(new ItemActionListener());
    }

    /**
     * 加载任务列表
     */
    final void loadDownloads() {
        // Loading is posted through runOnMain, while reloadItems below goes through runSerial, so
        // calls to reloadItems queue one after another.
        ThreadHelper.runOnMain(new LoadDownloadsRunnable(this));
    }

    /**
     * 重新加载项目列表
     */
    final void reloadItems() {
        ThreadHelper.runSerial(new ReloadItemsRunnable(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadDownloads();
        playControlBar.startUpdate();
        // Each listener is created once and reused, so onStop removes the same instance that was
        // added here.
        if (downloadListener == null) {
            downloadListener = new TaskDownloadListener();
        }
        DownloadTaskManager.getInstance().addDownloadListener(downloadListener);
        if (stateListener == null) {
            stateListener = new DownloadStateListener();
        }
        DownloadStateManager.getInstance().addStateListener(stateListener);
    }

    @Override
    protected void onStop() {
        playControlBar.stopUpdate();
        DownloadTaskManager.getInstance().removeDownloadListener(downloadListener);
        DownloadStateManager.getInstance().removeStateListener(stateListener);
        // Stopping the screen always clears edit mode, so the list is back in normal mode when the
        // user returns.
        setEditMode(false);
        super.onStop();
    }

    private void setEditMode(boolean isEdit) {
        ThreadHelper.runOnMain(new EditModeRunnable(this, isEdit));
    }

    /*
     * 刷新DataView
     */
    final void refreshEmptyState() {
        // Unlike the other refresh paths, this one is handed to runAsync.
        ThreadHelper.runAsync(new RefreshEmptyStateRunnable(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) only while the adapter is in edit mode, which cancels
        // editing instead of closing the screen; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isEdit()) { // 当处于编辑状态返回键取消编辑状态
            setEditMode(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final class EditPanelListener implements EditPanel.OnEditActionListener {

        private EditPanelListener() {
        }

        @Override
        public void onDelete() {
            // The count comes from the adapter's current selection; with zero selected, a toast is
            // shown and no dialog opens.
            int selected = adapter.getSelectItems().size();
            if (selected == 0) {
                DialogHelper.showToast("请选择要删除的书");
                return;
            }
            // The message embeds the count, e.g. 3 selected gives "确定要删除所选3项吗？"; the removal
            // itself is left to DeleteSelectedCallback after the user confirms.
            DialogHelper.showConfirm("删除", "确定要删除所选" + selected + "项吗？", new DeleteSelectedCallback(this));
        }

        @Override
        public void onSelectAll() {
            for (DownloadManagerItem item : items) {
                item.setSelected(true);
            }
            // Every item is now selected, so the panel count equals the list size;
            // notifyDataSetChanged redraws the checkmarks.
            editPanel.setSelectedCount(items.size());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUnselectAll() {
            for (DownloadManagerItem item : items) {
                item.setSelected(false);
            }
            editPanel.setSelectedCount(0);
            adapter.notifyDataSetChanged();
        }

    }

    final class AllActionListener implements DownloadActionMenu.OnActionListener {

        private AllActionListener() {
        }

        @Override
        public void onPauseAll() {
            // Each bulk action first reports an analytics event with a "mo" position parameter,
            // then acts.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pos", "mo");
            EventReporter.onEvent("sd_dlm_allpa", params);

            // Pausing is handed to runAsync instead of running on the calling thread.
            ThreadHelper.runAsync(new PauseAllRunnable(this));
        }

        @Override
        public void onStartAll() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("palce", "mo");
            EventReporter.onEvent("sd_dlm_allbi", params);

            DownloadStateManager.getInstance().startAll(new StartAllCallback(this));
        }

        @Override
        public void onDeleteAll() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pos", "mo");
            EventReporter.onEvent("sd_dlm_allde", params);

            // The delete-all action removes nothing itself; it only switches to edit mode so the
            // user picks items and confirms through the edit panel.
            setEditMode(true);
        }
    }

    final class ItemActionListener implements DownloadManagerItemView.OnItemActionListener {

        private ItemActionListener() {
        }

        @Override
        public void onDeleteClick(final DownloadManagerItem item) {
            DialogHelper.showConfirm("删除", "确定要删除《" + item.getBook().getTitle() + "》？",
                    new DeleteItemCallback(this, item));
        }

        @Override
        public void onItemClick(DownloadManagerItem item) {
            Intent intent = new Intent(DownloadManagerActivity.this, DownloadListFrameActivity.class);
            // The target screen receives the book's id under the "book_id" key.
            intent.putExtra("book_id", item.getBook().getBookId());
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(DownloadManagerItem item) {
            EventReporter.onEvent("sd_dlm_pman");
            setEditMode(true);
        }

        @Override
        public void onSelectionChanged(DownloadManagerItem item) {
            // The count is re-read from the adapter after every toggle instead of being
            // incremented, so the panel matches the real selection.
            int selected = adapter.getSelectItems().size();
            editPanel.setSelectedCount(selected);
        }
    }

    /**
     * Only onCompleted and onInterrupted react; the other progress callbacks are left empty. Each
     * of the two posts its Runnable through ThreadHelper.runOnMain.
     */
    final class TaskDownloadListener implements DownloadTask.OnDownloadListener {

        private TaskDownloadListener() {
        }

        @Override
        public void onPreparing(DownloadTask task) {
        }

        @Override
        public void onPrepared(DownloadTask task, long length) {
        }

        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onProgressChanged(DownloadTask task, long current, long total) {
        }

        @Override
        public void onStop(DownloadTask task) {
        }

        @Override
        public void onCompleted(DownloadTask task) {
            ThreadHelper.runOnMain(new DownloadCompletedRunnable(this));
        }

        @Override
        public void onInterrupted(DownloadTask task, Exception e) {
            ThreadHelper.runOnMain(new DownloadInterruptedRunnable(this));
        }
    }

    /**
     * Changes and removals reported by DownloadStateManager are likewise forwarded as Runnables
     * through runOnMain.
     */
    final class DownloadStateListener implements DownloadStateManager.OnStateChangeListener {

        private DownloadStateListener() {
        }

        @Override
        public void onDownloadsChanged() {
            ThreadHelper.runOnMain(new DownloadsChangedRunnable(this));
        }

        @Override
        public void onDownloadsRemoved() {
            ThreadHelper.runOnMain(new DownloadsRemovedRunnable(this));
        }
    }
}
