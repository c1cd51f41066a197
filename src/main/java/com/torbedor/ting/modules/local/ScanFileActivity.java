/*
 * Lists the files of one scanned folder and lets the user play, multi-select and delete them. The
 * folder is found by matching the "path" intent extra against ScanExecutor's folder list. Row
 * views report taps to mOnScanFileItemViewListener, and the edit panel reports select-all and bulk
 * delete to mOnEditPanelListener. Both listeners act on the checked flags held in mAdapter's
 * items. After any delete, an emptied folder is dropped from ScanExecutor's list and the activity
 * closes.
 */
package com.torbedor.ting.modules.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torbedor.ting.base.TingFileFilter;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.sorts.TingFileComparator;
import com.torbedor.ting.controls.EditPanel;
import com.torbedor.ting.controls.HeadEditToolbar;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.media.local.LocalMediaBookLoader;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanFileActivity extends TingActivityBase {
	private PlayControlBar mPlayControlBar;
	private HeadToolbar mHeadToolbar;
	private HeadEditToolbar mEditHeader;
	private EditPanel mEditPanel;
	private ListView mListView;
	private ScanFileAdapter mAdapter;

	/**
	 * Stays null when no scanned folder matches the path extra; the list then gets no adapter.
	 */
	private File mCurrentFolder;

	private ScanFileItemView.OnScanFileItemViewListener mOnScanFileItemViewListener = new ScanFileItemView.OnScanFileItemViewListener() {

		@Override
		public void onClick(ScanFileItemData data) {
			File file = data.getFile();
			if (file.exists()) {
				LocalMediaBookLoader.getInstance().play(file, true);
			}
		}

		@Override
		public void onCheck(ScanFileItemData data) {
			// The panel shows the selected count against the total, e.g. 3 checked rows out of 10
			// gives setCount(3, 10).
			mEditPanel.setCount(mAdapter.getSelectItem().size(),
					mAdapter.getCount());
		}

		@Override
		public void onLongClick(ScanFileItemData data) {
			if (!mAdapter.isEdit()) {
				// A long press arrives here before onCheck for the same row, so edit mode is
				// already on when the count is shown.
				setEdit(true);
			}
		}

		@Override
		public void onDelete(final ScanFileItemData data) {
			ScanFileService.getInstance().delete(data, new Runnable() {

				@Override
				public void run() {
					// Runs after the file is deleted; when nothing is left in the folder, the
					// folder leaves the scan list and the screen closes instead of showing an
					// empty list.
					if (mCurrentFolder.list().length == 0) {
						ScanExecutor.getInstance().getFolder()
								.remove(mCurrentFolder);
						finish();
					} else {
						mAdapter.remove(data);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}

	};

	private EditPanel.OnEditPanelListener mOnEditPanelListener = new EditPanel.OnEditPanelListener() {

		@Override
		public void onUnSelectAll() {
			mAdapter.unseleteAllItem();

			mEditPanel.reset();
		}

		@Override
		public void onSelectAll() {
			mAdapter.selectAllItem();

			mEditPanel.setCount(mAdapter.getSelectItem().size(),
					mAdapter.getCount());
		}

		@Override
		public void onDelete() {
			// getSelectItem builds a new list, so the removal below uses exactly the items that
			// were passed to delete.
			final List<ScanFileItemData> datas = mAdapter.getSelectItem();
			ScanFileService.getInstance().delete(datas, new Runnable() {

				@Override
				public void run() {
					if (mCurrentFolder.list().length == 0) {
						ScanExecutor.getInstance().getFolder()
								.remove(mCurrentFolder);
						finish();
					} else {
						mAdapter.removeAll(datas);

						// Leaving edit mode also clears any remaining checks and refreshes the
						// list, so removeAll needs no separate notify.
						setEdit(false);
					}
				}
			});
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must exist before listeners and data are attached to them.
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();

		mPlayControlBar.onActive();
	}

	@Override
	protected void onStop() {
		// Deactivates the bar before the base stop, mirroring the order in onStart.
		mPlayControlBar.onDeactive();

		super.onStop();
	}

	private void initViews() {
		setContentView(R.layout.scan_file_view);

		mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);

		mEditPanel = (EditPanel) findViewById(R.id.editPanle);
		mEditPanel.setOnEditPanelListener(mOnEditPanelListener);

		mEditHeader = (HeadEditToolbar) findViewById(R.id.headEdit);
		mPlayControlBar = (PlayControlBar) findViewById(R.id.playControlBar);

		mListView = (ListView) findViewById(R.id.listView);

		mAdapter = new ScanFileAdapter(this);
		mAdapter.setOnScanFileItemViewListener(mOnScanFileItemViewListener);
	}

	private void initListeners() {
		mEditHeader.setOnSubmitListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setEdit(false);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String path = intent.getStringExtra("path");

		mHeadToolbar.setTitle(title);

		List<File> folders = ScanExecutor.getInstance().getFolder();

		for (File folder : folders) {
			// Matching ignores case and has no break, so with several matches the last one wins.
			if (path.equalsIgnoreCase(folder.getAbsolutePath())) {
				mCurrentFolder = folder;
			}
		}

		if (mCurrentFolder != null) {
			File[] files = mCurrentFolder.listFiles(new TingFileFilter());
			List<ScanFileItemData> datas = new ArrayList<ScanFileItemData>();

			// listFiles gives null when the folder cannot be read, which is treated here as an
			// empty folder.
			for (File file : files == null ? new File[0] : files) {
				datas.add(new ScanFileItemData(file));
			}

			Collections.sort(datas, new TingFileComparator());

			mAdapter.setData(datas);
			mListView.setAdapter(mAdapter);
		}
	}

	private void setEdit(boolean edit) {
		mAdapter.setEdit(edit);
		mAdapter.notifyDataSetChanged();

		if (edit) {
			mEditHeader.setVisibility(View.VISIBLE);
			mEditPanel.setVisibility(View.VISIBLE);
			mPlayControlBar.setVisibility(View.GONE);
			mHeadToolbar.setVisibility(View.GONE);
		} else {
			mEditHeader.setVisibility(View.GONE);
			mEditPanel.setVisibility(View.GONE);
			mPlayControlBar.setVisibility(View.VISIBLE);
			mHeadToolbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back in edit mode only leaves edit mode; otherwise it closes the screen as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isEdit()) {
			setEdit(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
