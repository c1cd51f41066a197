/*
 * Dialog of extra playback actions: stop after a number of chapters, stop after a time, auto-buy,
 * feedback and book detail. When a stop mode is off, its button opens the dialog that sets it up.
 * When the mode is on, the button turns it off in PlayerBehavior and shows a toast. Either way
 * this dialog then closes. Each show reads the last played book and both stop flags again. For a
 * locally stored book it greys out book detail, auto-buy and feedback. The book detail action
 * comes from the caller through setOnBookDetialListener.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.feedback.FeedbackActivity;
import com.torbedor.ting.modules.setting.PlayerBehavior;
import com.torbedor.tingreader.R;

public class PlaylistEnhancedView extends TingDialog {
	private View mCancel;
	private ImageView mChapterStop;
	private ImageView mTimeStop;
	private ImageView mAutoBuy;
	private ImageView mCorrection;
	private ImageView mBookDetial;

	public PlaylistEnhancedView(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private void initViews() {
		setContentView(R.layout.playlist_enhanced_view);
		mChapterStop = (ImageView) findViewById(R.id.ivChapterStop);
		mTimeStop = (ImageView) findViewById(R.id.ivTimeStop);
		mAutoBuy = (ImageView) findViewById(R.id.ivAutoBuy);
		mCorrection = (ImageView) findViewById(R.id.ivCorrection);
		mCancel = findViewById(R.id.btnCancel);
		mBookDetial = (ImageView) findViewById(R.id.iv_bookdetail);

	}

	private void initListeners() {

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mChapterStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the on branch !hasStopChapter is false, so setStopChapter stores false and
				// resets the label before the dialog closes.
				boolean hasStopChapter = PlayerBehavior.hasEnableAutoStopChaptersNum();
				if (!hasStopChapter) {
					PlayListChapterToStop dialog = new PlayListChapterToStop(getContext());
					dialog.show();
				} else {
					setStopChapter(!hasStopChapter, true);
					AppModule.showToast("定集停止取消");
				}
				dismiss();
			}
		});

		mTimeStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the chapter stop, for the timed-stop flag and
				// PlayListTimingStops.
				boolean hasStopTime = PlayerBehavior.hasEnableTimedNumStop();
				if (!hasStopTime) {
					PlayListTimingStops dialog = new PlayListTimingStops(getContext());
					dialog.show();
				} else {
					setStopTime(!hasStopTime, true);
					AppModule.showToast("定时停止取消");
				}
				dismiss();
			}
		});

		mAutoBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaylistAutoBuyView dialog = new PlaylistAutoBuyView(getContext());
				dialog.show();
				dismiss();
			}
		});

		mCorrection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before navigating, so it does not stay over the feedback
				// screen.
				dismiss();
				Intent intent = new Intent(AppModule.getCurrentActivity(),
						FeedbackActivity.class);
				intent.putExtra("title", "反馈建议");
				// A chapter must have been played already, because its book id and index are put
				// into the feedback address.
				Chapter chapter = MediaService.getInstance().getLastPlayChapter();
				String url = "http://feedback.example/app/app.php?ca=feedback.index";
				url += "&bookId="
						+ chapter.getBookId();
				// The zero-based chapter index is sent plus one, so the chapter at index 0 goes
				// out as chapterId=1.
				url += "&chapterId="
						+ (chapter.getChapterIndex() + 1);
				intent.putExtra("url", url);
				AppModule.navigateToActivity(intent);
			}
		});
	}

	public void setOnBookDetialListener(View.OnClickListener listener) {
		mBookDetial.setOnClickListener(listener);
	}

	@Override
	public void show() {
		super.show();
		Book book = MediaService.getInstance().getLastPlayBook();
		// Only LOCATION books change the three actions here. Nothing in this class enables them
		// again, so once this instance has been shown for a local book, they stay disabled.
		if (book.getFrom() == Book.BookFrom.LOCATION) {
			String color = "#FFDDDDDD";
			((TextView) findViewById(R.id.tv_bookdetail)).setTextColor(Color.parseColor(color));
			mBookDetial.setEnabled(false);
			mBookDetial.setImageResource(R.drawable.playlist_enhanced_item_bookdetail_e);
			((TextView) findViewById(R.id.tvAutoBuy)).setTextColor(Color.parseColor(color));
			mAutoBuy.setEnabled(false);
			mAutoBuy.setImageResource(R.drawable.playlist_enhanced_item_autobuy_e);
			((TextView) findViewById(R.id.tvCorrection)).setTextColor(Color.parseColor(color));
			mCorrection.setEnabled(false);
			mCorrection.setImageResource(R.drawable.playlist_enhanced_item_correction_e);
		}
		
		// Labels are refreshed from the stored flags with isSave false, so opening the dialog
		// never writes a flag.
		boolean hasStopChapter = PlayerBehavior.hasEnableAutoStopChaptersNum();
		boolean hasStopTime = PlayerBehavior.hasEnableTimedNumStop();
		setStopChapter(hasStopChapter, false);
		setStopTime(hasStopTime, false);
		
	}
	
	/**
	 * The label shows the turn-off text while the mode is on and the enable text while it is off.
	 * The flag is written to PlayerBehavior only when isSave is true.
	 */
	private void setStopChapter(boolean hasStopChapter, boolean isSave) {
		if (hasStopChapter) {
			((TextView) findViewById(R.id.tvChapterStop)).setText("关闭定集");
		} else {
			((TextView) findViewById(R.id.tvChapterStop)).setText("定集停止");
		}
		if (isSave) {
			PlayerBehavior.setEnableAutoStopChaptersNum(hasStopChapter);
		}
		
	}
	
	/**
	 * Works like setStopChapter, for the timed-stop label and flag.
	 */
	private void setStopTime(boolean hasStopTime, boolean isSave) {
		if (hasStopTime) {
			((TextView) findViewById(R.id.tvTimeStop)).setText("关闭定时");
		} else {
			((TextView) findViewById(R.id.tvTimeStop)).setText("定时停止");
		}
		if (isSave) {
			PlayerBehavior.setEnableTimedNumStop(hasStopTime);
		}
		
	}
}
