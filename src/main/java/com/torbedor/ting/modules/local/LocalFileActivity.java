/*
 * Shows a file browser that opens on the download directory and lets the user switch to the SD
 * card or phone memory from the toolbar menu. The browser and toolbars report to small handler
 * classes, each given this activity. Choosing select-all in the menu enters edit mode, which swaps
 * the normal toolbar and play bar for the edit toolbar and edit panel. The back key leaves edit
 * mode before it closes the screen. The play bar refreshes only between onStart and onStop.
 */
package com.torbedor.ting.modules.local;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.Platform.stat.event.EventLogger;
import com.torbedor.ting.base.AppContext;
import com.torbedor.ting.base.StoragePaths;
import com.torbedor.ting.base.files.FileUtil;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.maingui.HeaderToolBarActivity;
import com.torbedor.ting.modules.maingui.MenuPanelHandler;
import com.torbedor.ting.modules.setting.MenuHelper;
import com.torbedor.ting.modules.setting.NightModeSetting;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.List;

public class LocalFileActivity extends HeaderToolBarActivity {
    FilesBrowser fileBrowser;
    HeadToolbar headToolbar;
    private HeadEditToolbar headEditToolbar;
    EditPanel editPanel;
    private PlayControlBar playControlBar;
    MenuHelper menuHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first because bindListeners reads the fields that it assigns.
        initViews();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.local_file_view);

        fileBrowser = (FilesBrowser) findViewById(R.id.filesBorwser);
        // Gives the download directory its root label and then opens it; both calls read the same
        // directory from NightModeSetting.
        fileBrowser.setPathWithLabel(NightModeSetting.getDownloadDir(), "当前下载目录");
        fileBrowser.setCurrentDir(NightModeSetting.getDownloadDir());
        headToolbar = (HeadToolbar) findViewById(R.id.headerToolbar);
        headToolbar.setTitle("");
        headEditToolbar = (HeadEditToolbar) findViewById(R.id.select_books);
        headEditToolbar.setTitle("");
        playControlBar = (PlayControlBar) findViewById(R.id.localPlayControlBar);
        editPanel = (EditPanel) findViewById(R.id.downloadDirThreeButton);

        editPanel.setListener(new EditPanelCallback());
        // The menu helper is bound to the normal header toolbar, enabled, and then handed to the
        // base class together with a panel handler that wraps the same helper.
        menuHelper = new MenuHelper(this);
        menuHelper.setCallback(new SettingCallback());
        menuHelper.bindToolbar(headToolbar);
        menuHelper.setMenuEnabled(true);
        super.attachMenu(menuHelper, new MenuPanelHandler(menuHelper));
    }

    private void bindListeners() {
        fileBrowser.setItemLongClickCallback(new ItemLongClickHandler(this));
        fileBrowser.setItemCallback(new ItemClickHandler(this));
        fileBrowser.setSelectCallback(new SelectHandler(this));
        fileBrowser.setDirChangeListener(new DirChangeHandler(this));
        headToolbar.setOnActionListener(new ToolbarActionHandler(this));
        headEditToolbar.setListener(new EditToolbarHandler(this));
        fileBrowser.setItemCheckCallback(new ItemCheckHandler(this));
    }

    /**
     * True only when the SD card path is known and non-empty and the file's absolute path begins
     * with it as text. For example, "/mnt/sdcard" with "/mnt/sdcard/books/a.mp3" gives true, and a
     * null path gives false.
     */
    protected boolean isUnderStoragePath(File f) {
        String primaryPath = StoragePaths.getSdCardPath(AppContext.getContext());
        return primaryPath != null && !primaryPath.isEmpty() && f.getAbsolutePath().startsWith(primaryPath);
    }

    /**
     * Handles the header menu choices; each logs its event before it acts.
     */
    private final class SettingCallback implements MenuHelper.MenuCallback {
        @Override
        public void onAllSelected() {
            EventLogger.onEvent("sd_local_man_moallde");
            // Select-all from the menu only enters edit mode; items are selected later from the
            // edit panel.
            setEditMode(true);
        }

        @Override
        public void onCurrentDirDownload() {
            EventLogger.onEvent("sd_local_man_mocurdo");
            fileBrowser.showDownloadDir();
        }

        @Override
        public void onSdCardSelected() {
            EventLogger.onEvent("sd_local_man_mosd");

            String sdPath = StoragePaths.getSdCardPath(AppContext.getContext());
            // The SD path must be non-null, non-empty and present on disk before the browser moves
            // there; otherwise a toast is shown and the current directory stays.
            if (sdPath != null && !sdPath.isEmpty() && FileUtil.exists(sdPath)) {
                fileBrowser.setPathWithLabel(sdPath, "");
                fileBrowser.setCurrentDir(sdPath);
            } else {
                AppContext.showToast("扩展卡不存在！");
            }
        }

        @Override
        public void onPhoneMemorySelected() {
            EventLogger.onEvent("sd_local_man_mopmem");
            fileBrowser.showInternalDir();
        }
    }

    /**
     * Receives the edit panel's buttons while edit mode is active.
     */
    final class EditPanelCallback implements EditPanel.Listener {

        @Override
        public void selectAll() {
            EventLogger.onEvent("sd_local_man_all");
            fileBrowser.selectAll();
            // The count is read back from the browser rather than taken as the item total, so
            // setCount gets, say, (5, 5) after all five items are selected.
            int selectCount = fileBrowser.getSelectedItems().size();
            editPanel.setCount(selectCount, fileBrowser.getItems().size());
        }

        @Override
        public void deselectAll() {
            fileBrowser.unselectAll();
            editPanel.resetCount();
        }

        @Override
        public void deleteSelected() {
            EventLogger.onEvent("sd_local_man_allde");
            final List selectedItems = fileBrowser.getSelectedItems();
            // With nothing selected a toast replaces the dialog, so deletion never starts on an
            // empty list.
            if (selectedItems.size() == 0) {
                AppContext.showToast("");
            } else {
                // The selected list goes to DeleteConfirmHandler, which acts only if the user
                // confirms.
                AppContext.showConfirmDialog("", "确定要删除所选" + selectedItems.size() + "", new DeleteConfirmHandler(this, selectedItems));
            }
        }
    }

    /**
     * Up navigation stays disabled while editing, so the directory cannot change under a
     * selection. Entering edit mode also clears the panel count and disables the menu. Select mode
     * on the browser is switched last, after the bars.
     */
    private void setEditMode(boolean edit) {
        fileBrowser.setUpEnabled(!edit);
        if (edit) {
            editPanel.setVisibility(View.VISIBLE);
            editPanel.resetCount();
            playControlBar.setVisibility(View.GONE);
            headToolbar.setVisibility(View.GONE);
            headEditToolbar.setVisibility(View.VISIBLE);
            menuHelper.setMenuEnabled(false);
        } else {
            editPanel.setVisibility(View.GONE);
            playControlBar.setVisibility(View.VISIBLE);
            headToolbar.setVisibility(View.VISIBLE);
            headEditToolbar.setVisibility(View.GONE);
            menuHelper.setMenuEnabled(true);
        }
        fileBrowser.setSelectMode(edit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playControlBar.startUpdates();
    }

    @Override
    protected void onStop() {
        // Updates stop before super.onStop, matching their start after super.onStart.
        playControlBar.stopUpdates();
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // In select mode the back key only leaves edit mode and returns true, which consumes the
        // key so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && fileBrowser.isSelectMode()) {
            setEditMode(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
