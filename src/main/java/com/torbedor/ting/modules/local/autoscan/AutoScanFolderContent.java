/*
 * Lists the files of one scanned folder and supports selecting them in an edit mode. The folder is
 * taken from ScanManager.instance by the "index" intent extra, and the header title comes from the
 * "title" extra. ScanFileAdapter drives the list and reports selection changes and edit requests
 * back here; these update the EditPanel count or switch between the normal and edit headers. The
 * panel's buttons are handled by FolderEditPanelListener.
 */
package com.torbedor.ting.modules.local.autoscan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.tingreader.R;

public class AutoScanFolderContent extends TingActivityBase implements ScanFileAdapter.OnSelectionChangedListener {

    private HeadToolbar headToolbar;
    private PlayControlBar playControlBar;
    private HeadEditToolbar headEditToolbar;
    EditPanel editPanel;
    private ListView listView;
    ScanFileAdapter adapter;
    ScanFolder folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra selects the first folder; an index beyond the manager's list makes get
        // throw, so the list must still hold the folders from the scan screen.
        int index = getIntent().getIntExtra("index", 0);
        folder = (ScanFolder) ScanManager.instance.getFolders().get(index);
        // The folder is resolved before initAdapter, which hands it to the adapter.
        initViews();
        initAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        playControlBar.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode clears the selection, resets the panel and leaves edit mode, consuming
        // the key; otherwise the default handling runs.
        boolean isEditMode = adapter.isEditMode();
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
    public void onFileSelectionChanged(ScanFile file) {
        // The panel is reset when nothing is selected, and the count is set after the reset so the
        // panel shows the latest value.
        if (adapter.getSelectedCount() == 0) {
            editPanel.reset();
        }

        editPanel.setSelectedCount(adapter.getSelectedCount());
    }

    @Override
    protected void onStop() {
        super.onStop();
        playControlBar.pause();
    }

    private void initViews() {

        setContentView(R.layout.autoscan_folder_contents);

        headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        String title;
        title = getIntent().getStringExtra("title");
        headToolbar.setTitle(title);

        this.playControlBar = (PlayControlBar) this.findViewById(R.id.localPlayControlBar);

        this.listView = (ListView) this.findViewById(R.id.listview);

        headEditToolbar = (HeadEditToolbar) findViewById(R.id.headedittool);
        headEditToolbar.setTitle(getString(R.string.autoscan_edit_tool_title));

        headEditToolbar.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });

        this.editPanel = (EditPanel) this.findViewById(R.id.downloadDirThreeButton);
        // Button presses go to FolderEditPanelListener, which receives this activity.
        editPanel.setOnButtonClickListener(new FolderEditPanelListener(this));
    }

    private void initAdapter() {

        adapter = new ScanFileAdapter(this);
        adapter.setFolder(folder);
        adapter.setOnSelectionChangedListener(new ScanFileAdapter.OnSelectionChangedListener() {

            @Override
            public void onFileSelectionChanged(ScanFile file) {
                if (adapter.getSelectedCount() == 0) {
                    editPanel.reset();
                }

                editPanel.setSelectedCount(adapter.getSelectedCount());
            }
        });

        adapter.setOnEditRequestListener(new ScanFileAdapter.OnEditRequestListener() {
            @Override
            public void onEditRequested() {
                // An edit request from the adapter enters edit mode, which also clears any
                // selection.
                setEditMode(true);
            }
        });

        adapter.setOnSelectionChangedListener(this);
        listView.setAdapter(adapter);
    }

    private void setEditMode(boolean shouldEdit) {
        // The selection is cleared first; the edit panel and edit header are swapped in or out
        // only when the adapter's mode actually changes.
        adapter.clearSelection();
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
        // Only the adapter is released; the shared scan manager and its folders are left as they
        // are.
        adapter.release();
    }

}
