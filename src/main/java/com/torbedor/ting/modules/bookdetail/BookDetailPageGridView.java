/*
 * Popup listing a book's chapters as a grid of ranges of 30. bindData builds the range labels and
 * attaches the adapter. The adapter creates or reuses BookDetailPageItemView cells, highlights the
 * cell for the current page and gives each cell the shared click listener, which receives the
 * zero-based cell position. The adapter reads the current page and the listener when a cell is
 * drawn, so set them before the grid draws.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.seldato.util.Action;
import com.torbedor.ting.base.TingPageNumberToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.controls.pop.TingPopupWindow;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class BookDetailPageGridView extends TingPopupWindow
{
	private int mCurrentPage;
	private GridView mGridView;
	private Action<Integer> mOnItemClickListener;
	private List<String> mList;
	
	public BaseAdapter mAdapter = new BaseAdapter()
	{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			BookDetailPageItemView view = (BookDetailPageItemView)convertView;
			if(view == null){
				view = new BookDetailPageItemView(parent.getContext());
			}
			view.setOnItemClickListener(mOnItemClickListener);
			// mCurrentPage is one-based and position is zero-based: with page 3 set, position 2 is
			// highlighted. Every other cell is drawn unselected, which also clears a highlight
			// left on a recycled cell.
			view.setSelected(mCurrentPage - 1 == position);
			view.bindData((String)getItem(position), position);
			return view;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}
	};

	public BookDetailPageGridView(Context context) {
		super(context); 
		initViews(context);
	}
	
	private void initViews(Context context){
		 
		View view = LayoutInflater.from(context).inflate(R.layout.bookdetail_page_gridview, null);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view); 
		mGridView = (GridView)view.findViewById(R.id.gridView1);
	}

	public void setCurrentPage(int page){
		this.mCurrentPage = page;
	}
	
	public void bindData(Book book){
		mList = new ArrayList<String>();
		int count = book.getMaxChapterCount();
		// The chunk size 30 goes to each toolkit call, so the three calls must agree. One is added
		// to both returned indices for the label; if the toolkit gave 0 and 29 for page 1, the
		// label would read "1-30".
		int sumPage = TingPageNumberToolkit.getSumPageCount(30, book.getMaxChapterCount());
		for(int i = 0; i < sumPage; i++){
			int currentPage = i + 1;
			int beginPage = TingPageNumberToolkit.getBeginIndex(currentPage, 30) + 1;
			int endPage = TingPageNumberToolkit.getEndIndex(currentPage, 30, count) + 1;
			mList.add(beginPage + "-" + endPage);
		}
		
		mGridView.setAdapter(mAdapter);
	}
	
	public void setOnItemClickListener(Action<Integer> action){
		mOnItemClickListener = action;
	}
}
