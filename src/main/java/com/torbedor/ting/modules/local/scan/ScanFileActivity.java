/*
 * Lists the files of one scanned folder, chosen by the "path" extra of the starting intent. That
 * path is matched case-insensitively against FolderScanner's folder list. The files pass
 * FileTypeFilter, are wrapped as ScanFileItem, sorted with FileEntryComparator and shown through
 * FileAdapter. Edit mode is kept in the adapter, and the back key leaves it before closing the
 * screen.
 */
package com.torbedor.ting.modules.local.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torbedor.ting.base.FileTypeFilter;
import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.sort.FileEntryComparator;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanFileActivity extends TingActivityBase {
    FileAdapter adapter;
    File folder;
    private PlayControlBar playControlBar;
    private HeadToolbar headToolbar;
    private HeadEditToolbar headEditToolbar;
    EditPanel editPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views, adapter and listeners are set up first, then the edit toolbar
        // listener, and only then is the data loaded into them.
        updateDisplayMetrics();
        applyEnterAnim();
        applyExitAnim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        playControlBar.startUpdates();
    }

    @Override
    protected void onStop() {
        playControlBar.stopUpdates();
        super.onStop();
    }

    private void updateDisplayMetrics() {
        setContentView(R.layout.scan_file_view);

        headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        editPanel = (EditPanel) findViewById(R.id.editPanle);
        // panelListener is a field initializer, so it is assigned when the instance is built,
        // before onCreate runs, and is not null here.
        editPanel.setListener(panelListener);
        headEditToolbar = (HeadEditToolbar) findViewById(R.id.headEdit);
        playControlBar = (PlayControlBar) findViewById(R.id.playControlBar);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new FileAdapter(this);
        // adapterListener is also a field initializer, so it is ready before this call.
        adapter.setListener(adapterListener);
    }

    private void applyEnterAnim() {
        headEditToolbar.setListener(new FileEditToolbarHandler(this));
    }

    private void applyExitAnim() {
        Intent myIntent = getIntent();
        String title = myIntent.getStringExtra("title");
        String path = myIntent.getStringExtra("path");
        headToolbar.setTitle(title);

        List<File> keyFolders = FolderScanner.getInstance().getFolders();
        // The loop does not stop at a match, so the last matching folder wins. If nothing matches,
        // folder stays null and the list gets no adapter.
        for (File dir : keyFolders) {
            if (path.equalsIgnoreCase(dir.getAbsolutePath()))
                folder = dir;
        }

        if (folder != null) {
            File[] fs = folder.listFiles(new FileTypeFilter());
            List<ScanFileItem> keyFiles = new ArrayList<ScanFileItem>();
            for (File f : fs)
                keyFiles.add(new ScanFileItem(f));
            // Items are sorted before they reach the adapter, so the list shows them in
            // FileEntryComparator order.
            Collections.sort(keyFiles, new FileEntryComparator());
            adapter.setItems(keyFiles);

            listView.setAdapter(adapter);
        }
    }

    private void setEditMode(boolean edit) {
        // The adapter flag changes first. onKeyDown reads it back to decide whether back leaves
        // edit mode.
        adapter.setEditMode(edit);
        if (edit) {
            headEditToolbar.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.VISIBLE);
            playControlBar.setVisibility(View.GONE);
            headToolbar.setVisibility(View.GONE);
        } else {
            headEditToolbar.setVisibility(View.GONE);
            editPanel.setVisibility(View.GONE);
            playControlBar.setVisibility(View.VISIBLE);
            headToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back in edit mode only leaves edit mode and returns true, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isEditMode()) {
            setEditMode(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * These handlers receive this activity while it is being constructed and are used later in
     * onCreate.
     */
    private FileRow.Listener adapterListener = new FileItemHandler(this);
    private ListView listView;
    private EditPanel.Listener panelListener = new FileEditPanelHandler(this);
}
