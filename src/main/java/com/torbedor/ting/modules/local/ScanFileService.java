/*
 * Deletes scanned files after the user confirms in a message box, then runs the caller's complete
 * callback. A single file is deleted directly in the box's click handler. A batch is deleted on a
 * background thread behind a progress dialog, and complete is posted back to the UI thread.
 * complete runs whatever each File.delete returned.
 */
package com.torbedor.ting.modules.local;

import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.modules.ThreadService;

import java.io.File;
import java.util.List;

public class ScanFileService {
	private static ScanFileService mInstance;

	/**
	 * Creates the one instance on the first call; later calls return it.
	 */
	public static ScanFileService getInstance() {
		if (mInstance == null) {
			synchronized (ScanFileService.class) {
				if (mInstance == null) {
					mInstance = new ScanFileService();
				}
			}
		}

		return mInstance;
	}

	public void delete(final ScanFileItemData data, final Runnable complete) {
		AppModule.showMessageBox("删除", "确定要删除“" + data.getName() + "”？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						File file = data.getFile();
						file.delete();
						
						complete.run();
					}
				});
	}

	public void delete(final List<ScanFileItemData> datas, final Runnable complete) {
		AppModule.showMessageBox("删除", "确定要删除所选的" + datas.size() + "项吗？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppModule.showProgressDialog("正在删除");

						ThreadService.runOnAnyThread(new Runnable() {

							@Override
							public void run() {
								for(ScanFileItemData data:datas){
									File file = data.getFile();
									file.delete();
								}
								
								AppModule.hideIndicator();
								ThreadService.runOnUiThread(complete);
							}
						});
					}
				});
	}
}
