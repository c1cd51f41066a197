/*
 * Header panel for one book: bindData fills narrator, author, status, popularity, chapter count,
 * introduction and price text, then requests the cover image. The fetched bitmap goes to both the
 * cover view and the introduction dialog, which opens when the introduction text is tapped. The
 * play control bar inside the layout is bound to the same book.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.ImageFetcher;
import com.torbedor.ting.modules.play.PlaySimpleControlbar;
import com.torbedor.tingreader.R;

public class BookDetailHeader extends FrameLayout
{
	private ImageView mCover;
	private TextView mDeclaimer;
	private TextView mAuthor;
	private TextView mStatus;
	private TextView mPrice;
	private TextView mChapterCount;
	private TextView mPv;
	private PlaySimpleControlbar mControlbar;
	private TextView mIntroduction;
	private BookDetailDialog mDialog;
	private TextView mLimitedTime;
	private TextView mOldPrice;
	
	/**
	 * Cover callback handed to ImageFetcher; it hops to the UI thread before touching views, and a
	 * null bitmap is ignored, so whatever cover was already shown stays.
	 */
	private Action<Bitmap> mFetchCover = new Action<Bitmap>()
	{
		@Override
		public void execute(final Bitmap bitmap)
		{
			ThreadService.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(bitmap != null){
						mCover.setImageBitmap(bitmap);
						mDialog.bindData(bitmap);
					}
				}
			});
		}
	};
	
	public BookDetailHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
		initListeners();
	}
	
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_header, this);
		mCover = (ImageView)findViewById(R.id.ivCover);
		mDeclaimer = (TextView)findViewById(R.id.tvDeclaimer);
		mAuthor = (TextView)findViewById(R.id.tvAuthor);
		mStatus = (TextView)findViewById(R.id.tvStatus);
		mPrice = (TextView)findViewById(R.id.tvPrice);
		mOldPrice = (TextView)findViewById(R.id.tv_origi_price);
		// The strike-through flag is set once on the paint, so any original price text shown later
		// appears crossed out.
		mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mPv = (TextView)findViewById(R.id.tv_chapter_pv);
		mChapterCount = (TextView)findViewById(R.id.tv_bookdetail_header_chapter_count);
		mIntroduction = (TextView)findViewById(R.id.introduction);
		mLimitedTime = (TextView)findViewById(R.id.tv_limited_time);
		
		mControlbar = (PlaySimpleControlbar)findViewById(R.id.simpleControlbar);
		mDialog = new BookDetailDialog(getContext());
	}
	
	private void initListeners(){
		mIntroduction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});
	}

	/**
	 * Lets BookDetailView hide the chapter count while the comments tab is active.
	 */
	public void setChapterCountVisibility(int visibility){
		mChapterCount.setVisibility(visibility);
	}
	
	/**
	 * Sets view text directly, so it must run on the UI thread; BookDetailView calls it from a UI
	 * runnable.
	 */
	public void bindData(Book book)
	{
		mDeclaimer.setText("演播：" + book.getDeclaimer());
		mAuthor.setText("作者：" + book.getAuthor());
		mStatus.setText("状态：" + book.getSerialStatus());
		mPv.setText("人气：" + book.pv);
		mChapterCount.setText("共" + book.getMaxChapterCount() + "集");
		
		mIntroduction.setText(book.getIntroduce());
		
		// An empty or null limit_days means no time-limited offer, so only the regular price is
		// shown. Otherwise the original price is shown struck out, the final price takes the
		// highlight color, and the remaining time follows a label prefix.
		if(TextUtils.isEmpty(book.limit_days)){
			mPrice.setText(book.getPrice());
		}else{
			mOldPrice.setText(book.origi_price);
			mOldPrice.setVisibility(View.VISIBLE);
			mPrice.setText(book.final_price);
			
			mPrice.setTextColor(Color.parseColor("#ffff7200"));
			mLimitedTime.setText("剩余：" + book.limit_days);
		}
		
		mDialog.bindData(book.getIntroduce());
		// The result comes back through mFetchCover, which is written to cope with being called
		// off the UI thread.
		ImageFetcher.getInstance().fetchCoverAsync(book.getBookId(), book.getCoverUrl(), mFetchCover);
		
		mControlbar.bindData(book);
	}
}
