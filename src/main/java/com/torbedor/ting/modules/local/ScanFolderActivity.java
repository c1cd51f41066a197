/*
 * Shows the folders that hold playable files, loaded from a saved setting or, when none is saved,
 * from a new scan. Scans run on a background thread behind AutoScanProgressDialog, and the scanner
 * gets a callable reporting whether that dialog is still showing. Results are saved as one
 * comma-joined string and bound to the list on the UI thread. Tapping a folder opens
 * ScanFileActivity with its name and path. Adding a folder inserts it through
 * LocalMediaBookLoader, records it in BookShelfHolder, then rebinds the list.
 */
package com.torbedor.ting.modules.local;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFileFilter;
import com.torbedor.ting.base.TingSetting;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.media.local.LocalMediaBookLoader;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ScanFolderActivity extends TingActivityBase {
	private HeadToolbar mHeadToolbar;
	private ListView mListView;
	private ImageView mEmptyHolder;
	private PlayControlBar mPlayControlBar;
	private ScanFolderAdapter mAdapter;

	/**
	 * Settings store named "scan_folder"; the folder list is kept under the key "folder".
	 */
	private TingSetting mSetting = new TingSetting(AppModule.getAppContext(),
			"scan_folder");

	AutoScanProgressDialog mProgressDialog;
	List<File> mFolders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		mPlayControlBar.onDeactive();

		super.onStop();
	}

	private void initViews() {
		setContentView(R.layout.scan_folder_view);

		mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
		mHeadToolbar.setTitle("本地导入");
		mHeadToolbar.setMoreImageResource(R.drawable.scan_folder_head_ic);

		mListView = (ListView) findViewById(R.id.listview);
		mEmptyHolder = (ImageView) findViewById(R.id.ivEmptyHolder);
		mPlayControlBar = (PlayControlBar) findViewById(R.id.localPlayControlBar);
		mAdapter = new ScanFolderAdapter(this);

		mProgressDialog = new AutoScanProgressDialog(this);
	}

	private void initListeners() {
		mHeadToolbar.setOnMoreClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header's more button always starts a fresh scan, which replaces the saved
				// list.
				scanAsync();
			}
		});

		mAdapter.setOnScanFolderItemViewListener(new ScanFolderItemView.OnScanFolderItemViewListener() {

					@Override
					public void onClick(ScanFolderItemData data) {
						Intent intent = new Intent(ScanFolderActivity.this, ScanFileActivity.class);
						intent.putExtra("title", data.getName());
						intent.putExtra("path", data.getPath());
						AppModule.navigateToActivity(intent);
					}

					@Override
					public void onAdd(final ScanFolderItemData data) {

						ThreadService.runOnAnyThread(new Runnable() {

							@Override
							public void run() {
								AppModule.showProgressDialog("正在加入书架");
								boolean insertResult = LocalMediaBookLoader
										.getInstance().insert(
												new File(data.getPath()),
												true);
								if (insertResult) {
									// Only a successful insert records the path, so isAddedToShelf
									// stays false after a failed add.
									BookShelfHolder.getInstance().addLocalBook(data.getPath());
								}
								bindData();
								AppModule.hideIndicator();
							}
						});
					}
				});

		mProgressDialog.setOnCancelListener(new Action<View>() {

			@Override
			public void execute(View args) {
				// Dismissing the dialog also makes the scan's callable return false.
				mProgressDialog.dismiss();
			}
		});
	}

	private void initData() {

		// Shelf data is loaded first so rows can report whether a folder is already on the shelf.
		BookShelfHolder.getInstance().initData(BookDataService.getInstance().queryFromDatabase());
		mFolders = read();

		// An empty saved list triggers a scan on opening.
		if (mFolders.size() != 0) {
			bindData();
		} else {
			scanAsync();
		}

	}

	private void scanAsync() {
		mProgressDialog.show();

		ThreadService.runOnAnyThread(new Runnable() {

			@Override
			public void run() {
				ScanExecutor.getInstance().startScan(ScanFolderActivity.this,
						new TingFileFilter(), new Callable<Boolean>() {

							@Override
							public Boolean call() throws Exception {
								return mProgressDialog.isShowing();
							}
						});

				mFolders = ScanExecutor.getInstance().getFolder();
				save(mFolders);
				// save runs before bindData, so the list on screen matches what the next launch
				// reads.
				bindData();
			}
		});
	}

	private void bindData() {
		final List<ScanFolderItemData> datas = new ArrayList<ScanFolderItemData>();

		for (File file : mFolders) {
			datas.add(new ScanFolderItemData(file));
		}

		// Callers run on background threads, so views are touched only inside this posted
		// runnable.
		ScanFolderActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (datas.isEmpty()) {
					mListView.setVisibility(View.GONE);
					mEmptyHolder.setVisibility(View.VISIBLE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					mEmptyHolder.setVisibility(View.GONE);
					mAdapter.setData(datas);
					mListView.setAdapter(mAdapter);
				}

				// Dismissed on every bind, including after an add or a saved-list load when it may
				// not be showing.
				mProgressDialog.dismiss();
			}
		});
	}

	private void save(List<File> folder) {
		String result = "";
		
		for(File file:folder){
			// Every path gets a trailing comma, e.g. folders /a and /b give "/a,/b,".
			result += file.getAbsolutePath()+",";
		}
		
		mSetting.setString("folder", result);
	}

	private List<File> read() {
		List<File> folder = new ArrayList<File>();
		String value = mSetting.getString("folder", "");
		
		if(!TextUtils.isEmpty(value)){
			// split drops the trailing empty piece, so "/a,/b," reads back as /a and /b; an empty
			// value gives an empty list.
			String[] strs = value.split(",");
			
			for(String string:strs){
				File file = new File(string);
				folder.add(file);
			}
		}
		
		return folder;
	}
}
