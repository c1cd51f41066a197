/*
 * Book detail screen: it loads a book by id on a background thread, then shows either a network
 * error page or the content, which holds a toolbar, a header, a chapter list tab and a comments
 * tab. Both lists share one scroll listener that slides the header up as they scroll. onMeasure
 * gives each list two blank header rows whose combined height equals the header's, so real rows
 * start below it. Switching tabs copies the scroll offset to the list about to be shown, keeping
 * the header position consistent.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.comment.CommentListActivity;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.ting.modules.playlist.PlayListView;
import com.torbedor.tingreader.R;

public class BookDetailView extends FrameLayout
{
	private View mNetErrorPage;
	private View mContentPage;
	private BookDetailHeadToolbar mHeadToolbar;
	private BookDetailHeader mHeader;
	private BookDetailTabItemView mTabItem1;
	private BookDetailTabItemView mTabItem2;
	private PlayControlBar mPlayControlBar;
	
	private PlayListView mPlayListView;
	private BookDetailCommentView mCommentView;
	
	/**
	 * Written on the background thread in bindDataAsync, and read by the comment button and the UI
	 * runnable.
	 */
	private Book mBook;
	
	private String mBookId;
	
	private View mPageNumber;
	private View mComment;
	
	public BookDetailView(Context context)
	{
		super(context);
		initViews();
		initListeners();
	}
	
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.playlist_book_detail_view, this);
		
		mNetErrorPage = findViewById(R.id.ll_net_error);
		mContentPage = findViewById(R.id.fl_content_view);
		
		mHeadToolbar = (BookDetailHeadToolbar)findViewById(R.id.headToolbar);
		mPlayControlBar = (PlayControlBar)findViewById(R.id.playControlBar);
		mHeader = (BookDetailHeader)findViewById(R.id.header);
		mTabItem1 = (BookDetailTabItemView)findViewById(R.id.button1);
		mTabItem1.setText("目录");
		mTabItem2 = (BookDetailTabItemView)findViewById(R.id.button2);
		mTabItem2.setText("评论");
		
		// Only the second tab is cleared here; the first tab's starting indicator state comes from
		// the inflated layout.
		mTabItem2.setSelected(false);
		
		mPageNumber = findViewById(R.id.btn_bookdetail_header_page_number);
		mPageNumber.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mPlayListView.showAsDropDown(mTabItem1);
			}
		});
		
		
		mComment = findViewById(R.id.btn_bookdetail_header_comment);
		mComment.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Taps before a book has loaded are ignored. The extras pass the book id and a
				// flag to CommentListActivity.
				if(mBook != null){
					Intent intent = new Intent(AppModule.getCurrentActivity(), CommentListActivity.class);
					intent.putExtra("showsend", true);
					intent.putExtra("bookid", mBook.getBookId());
					AppModule.navigateToActivity(intent);
				}
			}
		});
		
		mTabItem1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acting only when this tab is not already selected avoids syncing a list with
				// itself. The offset is copied from the comment list while it is still visible,
				// then the chapter list is shown.
				if(!mTabItem1.isSelected()){
					synchronizationStatus(mCommentView, mPlayListView.getListView());
					mTabItem1.setSelected(true);
					mTabItem2.setSelected(false);
					
					mPageNumber.setVisibility(View.VISIBLE);
					mHeader.setChapterCountVisibility(View.VISIBLE);
					mComment.setVisibility(View.GONE);
				}
			}
		});
		mTabItem2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!mTabItem2.isSelected()){
					synchronizationStatus(mPlayListView.getListView(), mCommentView);
					
					mTabItem1.setSelected(false);
					mTabItem2.setSelected(true);
					
					mPageNumber.setVisibility(View.GONE);
					mHeader.setChapterCountVisibility(View.GONE);
					mComment.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mCommentView = (BookDetailCommentView)findViewById(R.id.bookDetailCommentView1);
		mPlayListView = (PlayListView)findViewById(R.id.playListView1);
		mPlayListView.setOnScrollListener(mOnScrollListener);
		mCommentView.setOnScrollListener(mOnScrollListener);
	}
	
	/**
	 * One listener serves both lists. Once row 1 or later is first visible, the first spacer row
	 * is off screen and the header is held at minus max_header_height. While row 0 is first, the
	 * header follows that row's top, so a top of -150 moves the header up 150 pixels.
	 */
	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		private int max;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (view.getChildAt(0) != null)
			{
				int top = view.getChildAt(0).getTop();
				if (firstVisibleItem >= 1)
				{
					 max = getContext().getResources().getDimensionPixelSize(R.dimen.max_header_height);
					if (mHeader.getTop() != -max)
					{
						ViewHelper.setTranslationY(mHeader, -max);
					}
				}
				else
				{
					ViewHelper.setTranslationY(mHeader, top);
				}
			}
		}
	};
	
	/**
	 * A tap on the error page retries the load with the id from the last bindDataAsync call.
	 */
	private void initListeners(){
		mNetErrorPage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindDataAsync(mBookId);
			}
		});
	}
	
	public PlayControlBar getPlayControlBar(){
		return mPlayControlBar;
	}
	
	/**
	 * Without internet the fetcher is asked to use its cache. A nonzero result code shows the
	 * message as a toast and switches to the error page. On success the content is bound on the UI
	 * thread unless ChapterDataService.checkAndUpdate returns 2, in which case nothing is bound
	 * here.
	 */
	public void bindDataAsync(final String bookId){
		mBookId = bookId;
		
		ThreadService.runOnAnyThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean useCache = false;
				if(!InternetStateMgr.getInstance(AppModule.getContext()).hasInternet()){
					useCache = true;
				}
				
				Result<Book> result = MediaDataFetcher.getInstance().fetchBookDetail(bookId, useCache);
				if(result.code != 0){			//若fetchBookDetail失败
					AppModule.showToast(result.msg);
					bindNetError();
				}else{ 
					mBook = result.body ;
					
					if(ChapterDataService.getInstance().checkAndUpdate(mBook, true) != 2){
						ThreadService.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
								bindData(mBook);
							}
						});
					} 
				}
			}
		}); 
	}
	
	private void bindNetError()
	{
		ThreadService.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mNetErrorPage.setVisibility(VISIBLE);
				mContentPage.setVisibility(GONE);
			}
		});
	}

	
	/**
	 * Must run on the UI thread; it hides the error page so that a successful retry replaces it.
	 */
	private void bindData(Book book)
	{
		mNetErrorPage.setVisibility(GONE);
		mContentPage.setVisibility(VISIBLE);
		
		mHeadToolbar.bindData(book);
		mHeader.bindData(book);
		mPlayListView.bindOnlineData(book);
		mCommentView.bindData(book);
		mHeadToolbar.bindData(book);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// mHeader.getHeight is 0 until the header has been laid out, so the spacers are added on a
		// later measure pass, once the height is known.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = mHeader.getHeight();
		
		int max = getResources().getDimensionPixelSize(R.dimen.max_header_height);
		if (height != 0)
		{
			// Requiring both lists to have no headers makes this run once, because the counts stay
			// nonzero after the spacers are added. Each list gets its own spacer views, since a
			// view can have only one parent. With a header height of 600 and a max_header_height
			// of 400, the spacers are 400 and 200 pixels tall.
			if(mCommentView.getHeaderViewsCount() == 0 && mPlayListView.getListView().getHeaderViewsCount() == 0){
				View header = new LinearLayout(getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, max);
				header.setLayoutParams(params);
				
				View header2 = new LinearLayout(getContext());
				AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - max);
				header2.setLayoutParams(params2);
				
				mCommentView.addHeaderView(header);
				mCommentView.addHeaderView(header2);
				View header3 = new LinearLayout(getContext());
				header3.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, max));
				View header4 = new LinearLayout(getContext());
				header4.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - max));
				mPlayListView.getListView().addHeaderView(header3);
				mPlayListView.getListView().addHeaderView(header4);
			}
		}
	}
	
	/**
	 * When the source list still shows its first spacer, the target is placed at the same pixel
	 * offset. Otherwise the header is fully collapsed, so the target is placed with its second
	 * spacer (position 1) at the top. The source is then hidden and the target shown.
	 */
	private void synchronizationStatus(ListView from, ListView to){
		int position = from.getFirstVisiblePosition();
		if (position == 0)
		{
			View firstChild = from.getChildAt(0);
			int top = (firstChild == null) ? 0 : firstChild.getTop();
			to.setSelectionFromTop(position, top);
		}
		else
		{
			to.setSelection(1);
		}
		to.setVisibility(View.VISIBLE);
		from.setVisibility(View.GONE);
	}
}
