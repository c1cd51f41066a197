/*
 * Shows the folders found by an automatic media scan and lets the user select them in an edit
 * mode. onCreate builds the views, wires the button listeners, fills the adapter and starts the
 * scan through the shared ScanManager.instance, then registers this activity for scan, folder and
 * watcher callbacks. Most callbacks post their view changes through UiThread so views are touched
 * on that thread, and they rebuild the list with sortFiles. A progress dialog is shown from
 * creation until the scan finishes or a key is pressed. onDestroy cancels, stops and clears the
 * scan and drops the listeners.
 */
package com.torbedor.ting.modules.local.autoscan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.sort.FolderComparator;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.AppGlobals;
import com.torbedor.ting.modules.UiThread;
import com.torbedor.ting.modules.config.AppConfig;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoScanFileActivity extends TingActivityBase implements ScanWatcher.Listener, ScanManager.ScanStateListener,
        ScanManager.CountListener, ScanManager.FolderListener, ScanProgressListener, ScanFolderAdapter.OnItemActionListener {

    private HeadToolbar headToolbar;
    ListView listView;
    ImageView emptyHolder;
    ScanFolderAdapter adapter;
    private PlayControlBar playControlBar;
    EditPanel editPanel;
    /**
     * Opened in initViews and closed by onScanFinished or by any key press; cancelling it finishes
     * the activity.
     */
    ScanProgressDialog scanDialog;
    private HeadEditToolbar headEditToolbar;

    /**
     * True only between onCreate and the first onStart, so that first start skips the list refresh
     * that initAdapter has just done.
     */
    private boolean justCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the listeners and the adapter need the views from initViews, and
        // registerScanListeners calls into the adapter that initAdapter creates, so any other
        // order would hit null fields.
        super.onCreate(savedInstanceState);
        this.justCreated = true;
        initViews();
        initListeners();
        initAdapter();
        registerScanListeners();
    }

    private void initViews() {

        setContentView(R.layout.autoscan_main_ui);

        headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        headToolbar.setTitle("本地导入");
        headToolbar.setActionText("手动导入");

        headEditToolbar = (HeadEditToolbar) findViewById(R.id.headEditToolbar);

        listView = (ListView) this.findViewById(R.id.listview);
        emptyHolder = (ImageView) this.findViewById(R.id.ivEmptyHolder);

        playControlBar = (PlayControlBar) this.findViewById(R.id.localPlayControlBar);
        editPanel = (EditPanel) this.findViewById(R.id.downloadDirThreeButton);

        scanDialog = new ScanProgressDialog(this);

        // Cancelling the progress dialog closes the whole screen; the string id passed in is not
        // used.
        scanDialog.setScanCancelListener(new ScanProgressDialog.ScanCancelListener() {

            @Override
            public void onCancel(int stringId) {
                finish();
            }
        });
        scanDialog.show();

        // Sets the initial list and placeholder visibility from whatever folders the manager
        // already holds.
        updateEmptyState();
    }

    private void updateEmptyState() {
        // An empty folder list means there is nothing to show; INVISIBLE keeps the hidden view's
        // space in the layout, unlike the GONE used by the later callbacks.
        boolean isIdle = ScanManager.instance.getFolders().isEmpty();
        listView.setVisibility(isIdle ? View.INVISIBLE : View.VISIBLE);
        emptyHolder.setVisibility(!isIdle ? View.INVISIBLE : View.VISIBLE);
    }

    private List<ScanFolder> getScannedFiles(){
        // Copies the entries into a new list, so the result is independent of the list object that
        // getFolders returns.
        List<ScanFolder> scannedFiles = ScanManager.instance.getFolders();
        List<ScanFolder> myFiles = new ArrayList<ScanFolder>();
        for(ScanFolder i : scannedFiles){
            myFiles.add(i);
        }
        return myFiles;
    }

    private void initAdapter() {
        ScanWatcher.getInstance().init(AppGlobals.getInstance().getContext());
        ScanManager.instance.addCountListener((ScanManager.CountListener) this);
        ScanManager.instance.addProgressListener((ScanProgressListener) this);
        // The adapter is seeded with the folders known before start() runs; later results arrive
        // through onFoldersUpdated and onScanFinished.
        adapter = new ScanFolderAdapter(this);
        adapter.setItems(sortFiles(getScannedFiles()));
        ScanManager.instance.start();
        // Scan settings from AppConfig are applied to the manager after start() has been called.
        ScanConfigLoader.apply(ScanManager.instance, AppConfig.getInstance());

        listView.setAdapter(adapter);
        // Starts with no selection, so the panel shows a count of zero.
        editPanel.setSelectedCount(0);
    }

    private void initListeners() {

        headToolbar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headEditToolbar.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        editPanel.setOnButtonClickListener(new EditPanel.OnButtonClickListener() {

            @Override
            public void onButtonClick(int button) {
                // Buttons 1 and 2 leave edit mode; button 3 clears the selection and resets the
                // panel once nothing is selected; other values are ignored.
                switch (button) {
                    case 1:
                    case 2:
                        setEditMode(false);
                        break;

                    case 3:
                        adapter.clearSelection();
                        if (adapter.getSelectedCount() == 0) {
                            editPanel.reset();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        playControlBar.resume();
        // Every start after the first refreshes the list, because folders may have changed while
        // the activity was stopped; an empty list hides the list and shows the placeholder
        // instead.
        if (justCreated) {
            justCreated = false;
        } else {
            if (ScanManager.instance.getFolders().isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyHolder.setVisibility(View.VISIBLE);
            } else {
                adapter.setItems(sortFiles(ScanManager.instance.getFolders()));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        playControlBar.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, stops the running scan and closes its dialog before the key
        // itself is handled.
        if (scanDialog.isShowing()) {
            scanDialog.stopScan();
            scanDialog.dismiss();
        }
        boolean isEditMode = adapter.isEditMode();
        // Back while editing leaves edit mode instead of closing the screen and consumes the
        // event; isEditMode is true here, so setEditMode receives false. Other keys, and back
        // outside edit mode, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                isEditMode) {
            adapter.clearSelection();
            editPanel.reset();
            editPanel.setSelectedCount(0);
            setEditMode(!isEditMode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCountChanged(final int newPosCount) {
        // Posted to the UI thread so the panel is only changed there, whichever thread reports the
        // new count.
        UiThread.post(new Runnable() {

            @Override
            public void run() {
                editPanel.setSelectedCount(newPosCount);
            }
        });
    }

    @Override
    public void onEditRequested(ScanFolder lt) {
        setEditMode(true);
    }

    @Override
    public void onFolderCountChanged() {
        // The folder count is read when the callback fires and captured in tag, so the posted
        // runnable shows that snapshot even if the list changes before it runs.
        final int tag = ScanManager.instance.getFolders().size();
        UiThread.post(new Runnable() {

            @Override
            public void run() {
                boolean empty = tag == 0;
                listView.setVisibility(empty ? View.GONE : View.VISIBLE);
                emptyHolder.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setEditMode(boolean shouldEdit) {
        // The selection is cleared in both directions; the inner checks skip the view swap when
        // the adapter is already in the requested mode, so repeated calls change nothing.
        adapter.clearSelection();
        // Edit mode swaps the play bar for the edit panel and the normal header for the edit
        // header; leaving it swaps them back.
        if (shouldEdit) {
            if (!adapter.isEditMode()) {
                editPanel.setVisibility(View.VISIBLE);
                playControlBar.setVisibility(View.GONE);
                adapter.setEditMode(true);
                headEditToolbar.setVisibility(View.VISIBLE);
                headToolbar.setVisibility(View.GONE);
            }
        } else {
            if (adapter.isEditMode()) {
                editPanel.setVisibility(View.GONE);
                playControlBar.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
                headEditToolbar.setVisibility(View.GONE);
                headToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter first, then stops the shared scan and detaches this activity from
        // the manager and the watcher so no callback reaches a destroyed screen.
        adapter.release();
        unregisterScanListeners();
    }

    @Override
    public void onScanFinished(File dir) {
        UiThread.post(new Runnable() {

            @Override
            public void run() {
                // On completion the dialog closes and the list is rebuilt from the manager's
                // current folders in sorted order.
                scanDialog.stopScan();
                scanDialog.dismiss();
                adapter.setItems(sortFiles(ScanManager.instance.getFolders()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSelectionChanged(ScanFolder lt) {
        editPanel.setSelectedCount(adapter.getSelectedCount());
    }

    @Override
    public void onDirectoryScanned(File dir, boolean run) {
        // Each scanned directory lets the scan proceed at once; neither argument is examined.
        ScanManager.instance.continueScan();
    }

    @Override
    public void onFoldersUpdated() {
        UiThread.post(new Runnable() {

            @Override
            public void run() {
                // An empty list leaves the current views untouched here; only a non-empty list
                // reveals the list view and refreshes its items.
                if (!ScanManager.instance.getFolders().isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    emptyHolder.setVisibility(View.GONE);
                    adapter.setItems(sortFiles(ScanManager.instance.getFolders()));
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private ArrayList<ScanFolder> sortFiles(List<ScanFolder> list) {
        // Builds a new list with the normal folders first and the hidden ones after, each group
        // ordered by FolderComparator. Example: normal A and C plus hidden B, with the comparator
        // putting A before C, gives [A, C, null, B]; with no hidden folders it gives [A, C] and no
        // null is inserted.
        ArrayList<ScanFolder> myFiles;
        List<ScanFolder> normalList = new ArrayList<ScanFolder>();
        List<ScanFolder> hiddenList = new ArrayList<ScanFolder>();
        myFiles = new ArrayList<ScanFolder>();
        for(ScanFolder i : list){
            if(i.isHidden()) hiddenList.add(i);
            else normalList.add(i);
        }
        if (hiddenList != null) {
            Collections.sort(hiddenList, new FolderComparator());
        }
        if (normalList != null) {
            Collections.sort(normalList, new FolderComparator());
        }
        for(ScanFolder i : normalList){
            myFiles.add(i);
        }
        // a null entry separates the normal folders from the hidden ones
        if(!normalList.isEmpty() && !hiddenList.isEmpty()){
            myFiles.add(null);
        }
        for(ScanFolder i : hiddenList){
            myFiles.add(i);
        }
        return myFiles;
    }

    private void registerScanListeners() {
        // The state and folder listeners and the watcher are attached here, after the adapter
        // exists; the count and progress listeners were already added in initAdapter.
        ScanManager.instance.addScanStateListener((ScanManager.ScanStateListener) this);
        ScanManager.instance.addFolderListener((ScanManager.FolderListener) this);
        ScanWatcher.getInstance().start();
        ScanWatcher.getInstance().addListener(this);
        adapter.setOnItemActionListener(this);
        // The dataset-change callback does nothing; the show-progress callback reopens the scan
        // dialog whenever the adapter asks for it.
        adapter.setOnDatasetChangedListener(new ScanFolderAdapter.OnDatasetChangedListener() {
            @Override
            public void onDatasetChanged() {
            }
        });
        adapter.setOnShowProgressListener(new ScanFolderAdapter.OnShowProgressListener() {
            @Override
            public void onShouldShowProgress() {
                scanDialog.show();
            }
        });
    }

    private void unregisterScanListeners() {
        // Cancels and stops the scan and clears the manager, then detaches this activity with a
        // single removeListener call and stops the watcher.
        ScanManager.instance.cancel();
        ScanManager.instance.stop();
        ScanManager.instance.clear();
        ScanManager.instance.removeListener(this);
        ScanWatcher.getInstance().stop();
        ScanWatcher.getInstance().removeListener(this);
    }
}
