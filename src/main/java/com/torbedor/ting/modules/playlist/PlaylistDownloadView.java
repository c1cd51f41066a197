/*
 * Dialog where the user picks the download quality for one chapter. Tapping the low or the high
 * row checks that row's box and clears the other. OK sets the matching Quality on the chapter of
 * the item given to show, logs a de_down_choice event with its tag and hands the chapter to the
 * listener. Cancel closes the dialog without any callback. The views are built in onCreate, which
 * Dialog runs the first time it is shown.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.download.DownloadListItemData;
import com.torbedor.tingreader.R;

import java.util.HashMap;

public class PlaylistDownloadView extends TingDialog{
	private CheckBox mCheckBoxL, mCheckBoxH;
	private TextView mTextViewL,mTextViewH;
	private OnPlaylistDownloadView mOnPlaylistDownloadView;
	/**
	 * Set by show(DownloadListItemData) and read only when OK is tapped.
	 */
	private DownloadListItemData mPlayListItemData;
	private View mViewH, mViewL;
	
	public PlaylistDownloadView(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		
	}



	private void initViews(){
		setContentView(R.layout.playlist_download_view);
		// view2 is the low-quality row, paired with the L box and text, and view1 is the
		// high-quality row, paired with the H ones.
		mViewL = findViewById(R.id.view2);
		mViewH = findViewById(R.id.view1);
		mCheckBoxL = (CheckBox)findViewById(R.id.checkBoxL);
		mCheckBoxH = (CheckBox)findViewById(R.id.checkBoxH);
		mTextViewL = (TextView)findViewById(R.id.textViewL);
		mTextViewH = (TextView)findViewById(R.id.textViewH);
		
	}
	
	private void initListeners(){
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				Chapter chapter = mPlayListItemData.getChapter();
				// If both boxes are checked, "sd" wins. If neither is checked, the event is sent
				// with an empty map and the chapter keeps its quality.
				if (mCheckBoxL.isChecked()) {
					mapValue.put("tag", "sd");
					chapter.setQuality(Quality.S);
				} else if (mCheckBoxH.isChecked()) {
					mapValue.put("tag", "hq");
					chapter.setQuality(Quality.H);
				}
				BEvent.event("de_down_choice", mapValue);
				// The shown chapter is passed on with the chosen quality. show(DownloadListItemData)
				// and setOnDownloadListener must have been called before OK is tapped.
				mOnPlaylistDownloadView.onClick(chapter);
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		
		// A row tap checks its own box and clears the other, so after any row tap exactly one box
		// is checked.
		mViewL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckBoxL.setChecked(true);
				mCheckBoxH.setChecked(false);
			}
		});
		
		mViewH.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckBoxL.setChecked(false);
				mCheckBoxH.setChecked(true);
			}
		});
	}
	
	public void setOnDownloadListener(OnPlaylistDownloadView listener) {
		mOnPlaylistDownloadView = listener;
	}
	
	public void show(DownloadListItemData mData) {
		// super.show() runs first so that onCreate has built the views before the rows are used.
		// The plain show() of the base dialog leaves mPlayListItemData unset.
		super.show();
		mPlayListItemData = mData;
		mViewH.setClickable(true);
		mViewL.setClickable(true);
	}
	
	public interface OnPlaylistDownloadView {

		public void onClick(Chapter mChapter);
		
	}

}
