/*
 * Renders one chapter row of a playlist: title, price, a download button or a download-status
 * label, and an animated listening indicator. bindData must run before clicks are handled, since
 * every listener reads the stored book and chapter. The row looks up the chapter's downloaded
 * record in the database, preferring the high-quality one, and asks DownloadTaskService for its
 * status to choose between the download button and a status text. Row clicks go to the registered
 * listener, while the download button and the status label start, resume or stop downloads through
 * DownloadChapterService.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.DownloadChapterService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.download.DownloadTaskService;
import com.torbedor.tingreader.R;

import java.io.File;

public class PlayListItemView extends FrameLayout {
	private View mLayoutRoot;
	private TextView mTitle;
	private TextView mDownStatus;
	private ImageView mListening;
	private Book mBook;
	private Chapter mChapter;
	private View mDown;
	private TextView mPrice;
	
	public interface OnPlaylistItemViewListener {
		void onClick(Chapter chapter);
	}

	private OnPlaylistItemViewListener mListener;

	public PlayListItemView(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private void initListeners() {
		// With no listener set, row clicks are dropped.
		this.mLayoutRoot.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(mChapter);
				}
			}
		});
		
		mDown.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download runs inside the traffic-protection wrapper; its quality comes from
				// MediaService's copy of this chapter when there is one, otherwise from the bound
				// chapter.
				DownloadChapterService.getInstance().startDownloadTaskWithTrafficProtectionAsync(new Runnable() {
					@Override
					public void run() {
						Chapter chapter = MediaService.getInstance().getTheChapter(mBook, mChapter);
						int quality = chapter != null ? chapter.getQuality() : mChapter.getQuality();
						PlayListFrameService.getInstance().download(mBook.getBookId(), mChapter.getChapterIndex(), quality);
					}
				});
			}
		});

		mDownStatus.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status label acts as a toggle: a downloading or waiting task is stopped, a
				// stopped one is restarted through the traffic-protection wrapper, and a finished
				// one is left alone; with no downloaded record the click does nothing.
				final Chapter chapter = getDownloadChapter();
				if (chapter != null) {
					int status = DownloadTaskService.getInstance().getDownloadStatus(mBook, chapter);
					// 1: downloaded, 2: downloading, 3: stopped, 4: waiting
					switch (status) {
					case 1:
						break;
					case 2:
					case 4:
						DownloadChapterService.getInstance().stopDownloadTask(mBook, chapter);
						break;
					case 3:
						DownloadChapterService.getInstance().startDownloadTaskWithTrafficProtectionAsync(new Runnable() {
							@Override
							public void run() {
								DownloadChapterService.getInstance().startDownloadTask(mBook, chapter);
							}
						});
						break;
					}
				}
			}
		});
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.playlist_item_view, this);
		this.mListening = (ImageView) findViewById(R.id.ivListening1);
		this.mTitle = (TextView) findViewById(R.id.tvTitle);
		this.mDownStatus = (TextView) findViewById(R.id.tvDuration);
		this.mDown = findViewById(R.id.iv_down);
		this.mPrice = (TextView)findViewById(R.id.tv_pice);
		this.mLayoutRoot = findViewById(R.id.layoutRoot);
	}

	/**
	 * Besides setting the text, this refreshes the download widgets' visibility through
	 * getDownloadInfo and the listening indicator through setListening.
	 */
	public void bindData(Book book, Chapter chapter) {
		this.mChapter = chapter;
		this.mBook = book;
		this.mTitle.setText(this.mChapter.getChapterTitle());
		this.mDownStatus.setText(getDownloadInfo());
		mPrice.setText(chapter.getAsset());
		setListening();
	}
	
	/**
	 * Returns the status text and, as a side effect, shows the download button for status 0 or no
	 * record, and the status label otherwise. An unlisted status falls out of the switch to the
	 * not-downloaded text with the button shown again. Example: status 2 with 512 of 1024 bytes in
	 * the partial file yields "50%".
	 */
	private String getDownloadInfo() {
		Chapter chapter = getDownloadChapter();
		if(chapter != null){
			int status = DownloadTaskService.getInstance().getDownloadStatus(mBook, chapter);
			if(status == 0){
				mDown.setVisibility(View.VISIBLE);
				mDownStatus.setVisibility(View.GONE);
			}else{
				mDown.setVisibility(View.GONE);
				mDownStatus.setVisibility(View.VISIBLE);
			}
			// Orange is the default text color; only the downloaded state switches it to grey.
			mDownStatus.setTextColor(Color.parseColor("#ffff7200"));
			switch (status) {
			case 0:
				break;
			case 1:
				mDownStatus.setTextColor(Color.parseColor("#ffcccccc"));
				return "已下载";
			case 2:
				return getDownloadProgress(chapter) + "%";
			case 3:
				return "继续";
			case 4:
				return "等待中";
			}
		}
		mDown.setVisibility(View.VISIBLE);
		mDownStatus.setVisibility(View.GONE);
		return "未下载";
	}

	public void setListening() {
		// The indicator appears on the book's last-played chapter, and its animation runs only
		// while that chapter is also the player's current chapter and the player is playing.
		boolean isListening = mChapter.isSameChapter(ChapterDataService.getInstance().queryLastPlayChapter(mBook));
		if (isListening) {
			this.mListening.setVisibility(View.VISIBLE);
			// The ImageView's drawable must be an AnimationDrawable or this cast throws.
			AnimationDrawable mAnimDrawable = (AnimationDrawable) this.mListening.getDrawable();
			MediaService  mediaService = MediaService.getInstance();
			// player status 3 means playing
			if (mChapter.isSameChapter(mediaService.getLastPlayChapter()) && mediaService.getPlayerStatus() == 3) {
				mAnimDrawable.start();
			} else {
				mAnimDrawable.stop();
			}
		} else {
			this.mListening.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Progress is the size of the chapter's path plus ".partial" as a percentage of the expected
	 * file size; multiplying in long keeps 100 times the byte count from overflowing int. Example:
	 * 3,000,000 of 12,000,000 bytes gives 25. A zero file size or null chapter gives 0.
	 */
	public int getDownloadProgress(Chapter chapter){
		int progress = 0;
		if(null != chapter){
			String path = chapter.getPath()+ ".partial";
			int downLoadFileSize = (int) new File(path).length();
			int fileSize = (int)chapter.getFileSize();
			if(fileSize !=0){
				progress = (int) ((downLoadFileSize * 100L)/fileSize);
			}
		}
		return progress;
	}
	
	/**
	 * Queries the standard (0) and high (1) quality records for this chapter index and returns the
	 * high one if its download status is nonzero, else the standard one if its status is nonzero,
	 * else null.
	 */
	public Chapter getDownloadChapter() {
		Chapter standardChapter = ChapterDataService.getInstance().queryFromDatabase(mBook, mChapter.getChapterIndex(), 0);
		Chapter highChapter = ChapterDataService.getInstance().queryFromDatabase(mBook, mChapter.getChapterIndex(), 1);
		Chapter result = null;
		if(highChapter != null && highChapter.getDownloadStatus() != 0){
			result = highChapter;
		}else{
			if(standardChapter != null && standardChapter.getDownloadStatus() != 0){
				result = standardChapter;
			}else{
				result = null;
			}
		}
		return result;
	}
	
	public Book getBook(){
		return mBook;
	}
	
	public Chapter getChapter(){
		return mChapter;
	}
	
	/**
	 * Integer division truncates, so 999 of 1000 shows 99%.
	 */
	public void setProgress(long progress , long max){
		this.mDownStatus.setText((progress*100)/max+"%");
	}
	
	public void setOnItemClickListener(OnPlaylistItemViewListener listener) {
		this.mListener = listener;
	}
}
