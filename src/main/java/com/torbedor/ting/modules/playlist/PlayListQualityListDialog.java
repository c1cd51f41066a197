/*
 * Dialog for downloading a range of chapters at a chosen quality: the user edits a 1-based begin
 * and end chapter, may toggle standard or high quality, and sees the chapter count, estimated size
 * and free storage on the submit button. show seeds the fields from the last played chapter and
 * estimates a per-chapter size from the given list. Both text watchers clamp their number and
 * recompute the button through setButtonText. Submitting passes 0-based indices and the quality to
 * the listener unless the estimate exceeds free space. Views exist only after onCreate, which
 * Dialog.show runs, so show calls super.show before touching them.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.tingreader.R;

import java.util.List;

public class PlayListQualityListDialog extends TingDialog {

	private EditText mEditTextBegin;
	private EditText mEditTextEnd;
	private Button mSubmt;
	private OnQualityItemClickListener mOnItemClickListener;
	private ImageView mSwitchingQuality;
	private Book mBook;
	/**
	 * Begin and end are 1-based chapter numbers; 0 means the field is empty.
	 */
	private int mBeginChapter, mEndChapter,mQuality;
	/**
	 * Byte sizes: free storage, estimated total for the range, and estimated size of one chapter
	 * at standard quality.
	 */
	private long mFreeSize,mSumSize, mChapterSize;

	public interface OnQualityItemClickListener {
		void onClick(int beginChapter, int endChapter, int quality);
	}

	public PlayListQualityListDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
	}

	private void initViews() {
		setContentView(R.layout.playlist_quality_list_dialog);
		mEditTextBegin = (EditText) findViewById(R.id.txtBegin);
		mEditTextEnd = (EditText) findViewById(R.id.txtEnd);
		mSubmt = (Button) findViewById(R.id.btnDownloadOk);
		mSwitchingQuality = (ImageView)findViewById(R.id.btnSwitchingQuality);
	}

	private void initListeners() {
		mEditTextBegin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txtBegin = mEditTextBegin.getText().toString();
				if (!TextUtils.isEmpty(txtBegin)) {
					mBeginChapter = Integer.parseInt(txtBegin);
				} else {
					mBeginChapter = 0;
				}
				
				// The begin number is capped by the end number, or by the book's chapter count
				// while the end field is empty.
				int maxChapter = 0;
				if(mEndChapter == 0){
					maxChapter = mBook.getMaxChapterCount();
				}else{
					maxChapter = mEndChapter;
				}
				
				if (mBeginChapter > maxChapter) {
					mBeginChapter = maxChapter;
					// Setting text here re-enters this watcher once; the second pass finds the
					// value in range and stops.
					mEditTextBegin.setText(mBeginChapter + "");
				}
				
				// Keeps the cursor at the end after a clamp replaces the text.
				mEditTextBegin.setSelection(mEditTextBegin.getText().toString().length());
				setButtonText();
			}
		});

		mEditTextEnd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txtEnd = mEditTextEnd.getText().toString();
				if (!TextUtils.isEmpty(txtEnd)) {
					mEndChapter = Integer.parseInt(txtEnd);
				} else {
					mEndChapter = 0;
				}
				// The end is capped only by the chapter count, not by begin; an end below begin
				// gives a count of zero or less, which setButtonText rejects.
				if (mEndChapter > mBook.getMaxChapterCount()) {
					mEndChapter = mBook.getMaxChapterCount();
					mEditTextEnd.setText(mEndChapter + "");
				}
				mEditTextEnd.setSelection(mEditTextEnd.getText().toString().length());
				setButtonText();
			}
		});

		mSubmt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the sizes computed by the most recent setButtonText call.
				if(mFreeSize < mSumSize){
					AppModule.showToast("存储空间不足");
				}else{
					// The listener gets 0-based indices, so chapters 1 to 20 arrive as 0 and 19.
					mOnItemClickListener.onClick(mBeginChapter - 1, mEndChapter - 1,mQuality);
					PlayListQualityListDialog.this.dismiss();
				}
			}
		});
		
		mSwitchingQuality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any value other than standard becomes standard, so the toggle alternates between
				// the two qualities.
				if(mQuality == Quality.S){
					mQuality = Quality.H;
				}else{
					mQuality= Quality.S;
				}
				switchingQuality();
				setButtonText();
			}
		});
	}

	public void setOnItemClickListener(OnQualityItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public void show(Book book, int quality, List<Chapter> chapterList) {
		// An empty list opens nothing, which also keeps initChapterFileSize from dividing by zero.
		if(chapterList.size() == 0){
			return;
		}
		super.show();
		this.mBook = book;
		this.mBeginChapter = 1;
		this.mEndChapter = Integer.MAX_VALUE;
		initQualityAndBeginIndex();
		// Books whose best quality is standard hide the toggle; INVISIBLE keeps its layout space.
		if(mBook.getMaxQuality() == Quality.S){
			mSwitchingQuality.setVisibility(View.INVISIBLE);
		}
		switchingQuality();
		initChapterFileSize(chapterList,quality);
		// The default range is 20 chapters from the begin number, e.g. begin 12 gives end 31; the
		// end watcher then caps it at the chapter count.
		this.mEndChapter = mBeginChapter + 20 - 1;
		// End is filled before begin so the begin watcher compares against the already capped end.
		mEditTextEnd.setText(mEndChapter + "");
		mEditTextBegin.setText(mBeginChapter + "");
		mEditTextBegin.setSelection(mEditTextBegin.getText().toString().length());
		mEditTextEnd.setSelection(mEditTextEnd.getText().toString().length());
	}

	/**
	 * Averages the file sizes of the given chapters and, for high quality, divides by 4 to store a
	 * standard-quality estimate that setButtonText scales back up. Example: high chapters of 40,
	 * 40 and 40 MB store 10 MB.
	 */
	public void initChapterFileSize(List<Chapter> chapterList,int quality) {
		long totalSize = 0;
		for (Chapter chapter : chapterList) {
			totalSize += chapter.getFileSize();
		}
		mChapterSize = totalSize / chapterList.size();
		if (quality == Quality.H) {
			mChapterSize = mChapterSize / 4;
		}
	}

	private void initQualityAndBeginIndex() {
		Chapter lastPlayChapter = ChapterDataService.getInstance().queryLastPlayChapter(mBook);
		if(lastPlayChapter != null){
			mQuality = lastPlayChapter.getQuality();
			// Starts at the chapter after the last played one in 1-based numbering: stored index
			// 9, the tenth chapter, gives begin 11. Without a last-played chapter the quality
			// defaults to the book's highest.
			mBeginChapter = lastPlayChapter.getChapterIndex() + 1 + 1;
		}else{
			mQuality = mBook.getMaxQuality();
			mBeginChapter = 1;
		}
	}

	private void setButtonText() {
		int chapterCount = mEndChapter - mBeginChapter + 1;
		// A range is valid only when both fields are filled and end is not below begin; free space
		// is re-read on every update. Example: begin 5, end 24 gives 20 chapters.
		if (chapterCount > 0 && mBeginChapter != 0 && mEndChapter != 0) {
			mSubmt.setEnabled(true);
			mSumSize = mChapterSize * chapterCount;
			if (mQuality == Quality.H) {
				mSumSize = mSumSize * 4;
			}
			mFreeSize = TingFilesToolkit.getFreeStoreSize();
			mSubmt.setText("下载（" + chapterCount + "集  共" + FileUtils.longToMediaString(mSumSize) + "/剩余"+FileUtils.longToMediaString(mFreeSize)+"）");
		} else {
			mSubmt.setText("请输入正确的集数");
			mSubmt.setEnabled(false);
		}
	}
	
	private void switchingQuality(){
		 if(mQuality == Quality.S){
			 mSwitchingQuality.setImageResource(R.drawable.switch_quality_l);
		 }else{
			 mSwitchingQuality.setImageResource(R.drawable.switch_quality_h);
		 }
	}
}
