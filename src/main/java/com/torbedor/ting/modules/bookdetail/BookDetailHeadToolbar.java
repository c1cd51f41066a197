/*
 * Toolbar strip for the book detail screen: it inflates its layout into itself, wires the back
 * button to close the current activity, and fills the title and a quality badge from a Book.
 */
package com.torbedor.ting.modules.bookdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

public class BookDetailHeadToolbar extends FrameLayout
{
	private View mBack;
	private TextView mTitle;
	private ImageView mQuality;
	
	public BookDetailHeadToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
		initListeners();
	}
	
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.bookdetail_head_toolbar, this);
		mBack = findViewById(R.id.backButton);
		mQuality = (ImageView)findViewById(R.id.ivQuality);
		mTitle = (TextView)findViewById(R.id.mtvTitle);
	}
	
	private void initListeners()
	{
		mBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppModule.getCurrentActivity().finish();
			}
		});
	}
	
	/**
	 * Posts the update to the UI thread, so callers may invoke it from any thread; the book is
	 * captured as final for the runnable.
	 */
	public void bindData(final Book book)
	{
		ThreadService.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mTitle.setText(book.getTitle());
				
				// The badge shows only when the book's top quality is H; any other value hides it
				// with GONE, so it takes no space.
				if(book.getMaxQuality() == Quality.H){
					mQuality.setVisibility(VISIBLE);
				}else{
					mQuality.setVisibility(GONE);
				}
			}
		});
	}
}
