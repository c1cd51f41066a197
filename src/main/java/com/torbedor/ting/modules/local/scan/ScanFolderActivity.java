/*
 * Scans for folders on a background task while a progress dialog is shown. runPendingRunnables
 * then splits the folders into two sorted groups: those not matched by the excluded-folder filter
 * come first, and matched ones follow. A null entry sits between the groups, and the list goes to
 * the UI thread through FolderListUpdater. When scanned is false, onStart posts a refresh of the
 * list.
 */
package com.torbedor.ting.modules.local.scan;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.ViewTasks;
import com.torbedor.ting.base.sort.FileComparator;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.ScanSettings;
import com.torbedor.ting.modules.TaskRunner;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ScanFolderActivity extends TingActivityBase {
    /**
     * Starts true, so onStart posts no refresh until this flag becomes false.
     */
    boolean scanned = true;
    Callable<Boolean> stateCheck = new ScanStateCallable(this);
    private FolderFilter folderFilter;
    FolderAdapter adapter;
    private HeadToolbar headToolbar;
    ListView listView;
    ScanProgressDialog progressDialog2;
    ImageView emptyView;
    private PlayControlBar playControlBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateDisplayMetrics();
        applyEnterAnim();
        applyExitAnim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        playControlBar.startUpdates();
        if (!scanned) {
            ViewTasks.post(listView, new ListRefreshTask(this));
        }
    }

    @Override
    protected void onStop() {
        playControlBar.stopUpdates();
        super.onStop();
    }

    private void updateDisplayMetrics() {
        setContentView(R.layout.scan_folder_view);

        headToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        headToolbar.setTitle("");
        headToolbar.setActionText("");

        listView = (ListView) findViewById(R.id.listview);
        emptyView = (ImageView) findViewById(R.id.ivEmptyHolder);
        playControlBar = (PlayControlBar) findViewById(R.id.localPlayControlBar);

        adapter = new FolderAdapter(this);
        progressDialog2 = new ScanProgressDialog(this);
        // The dialog appears while the views are set up, before the scan task starts in
        // applyExitAnim.
        progressDialog2.show();
    }

    private void applyEnterAnim() {
        headToolbar.setOnBackListener(new FolderToolbarHandler(this));
        adapter.setListener(new FolderItemHandler(this));
        progressDialog2.setListener(new ProgressDialogHandler(this));
    }

    private void applyExitAnim() {
        // The scan runs off the UI thread so the dialog and screen stay responsive.
        TaskRunner.runAsync(new FolderScanTask(this));
    }

    /**
     * The excluded folders are read again on each call, so changed settings apply to the next
     * rebuild. The list is built on the calling thread and only handed over through runOnUiThread.
     */
    final void runPendingRunnables() {
        folderFilter = new FolderFilter(ScanSettings.getInstance().getExcludedFolders());

        List<File> keyFolders = FolderScanner.getInstance().getFolders();
        List<File> hiddenDirs = new ArrayList<File>();
        List<File> visibleDirs = new ArrayList<File>();

        for (File dir : keyFolders) {
            // A folder matched by the filter goes to the hidden group and is later marked true in
            // its FolderItem.
            if (folderFilter.matches(dir.getAbsolutePath()))
                hiddenDirs.add(dir);
            else
                visibleDirs.add(dir);
        }
        // Each group is sorted on its own, so hidden folders never mix with visible ones.
        Collections.sort(visibleDirs, new FileComparator());
        Collections.sort(hiddenDirs, new FileComparator());

        // a null entry separates the two groups
        final List<FolderItem> lightFilesList = new ArrayList<FolderItem>();
        for (File dir : visibleDirs)
            lightFilesList.add(new FolderItem(dir, false));
        // The separator is added only when both groups are non-empty. With 3 visible and 2 hidden
        // folders the list has 6 entries and the null sits at index 3.
        if (visibleDirs.size() != 0 && hiddenDirs.size() != 0)
            lightFilesList.add(null);
        for (File dir : hiddenDirs)
            lightFilesList.add(new FolderItem(dir, true));

        runOnUiThread(new FolderListUpdater(this, lightFilesList));
    }
}
