/*
 * Renders the playlist header: the book title, a quality badge shown only when the book's maximum
 * quality is H, a back button that finishes the current activity, and an optional more button. The
 * badge and the more button start hidden. bindData sets the title and badge on the UI thread, and
 * setOnMoreClickListener is what reveals the more button.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

public class PlayListHeadToolbar extends RelativeLayout {

	public PlayListHeadToolbar(Context context,AttributeSet attrs){
		super(context,attrs);
		initViews();
		initListeners();
	}
	
	private TextView mTitle;
	private View mBackButton;
	private View mMoreButton;
	private Book mBook;
	private View mQuality;

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.play_list_head_toolbar,this);
		mTitle = (TextView) findViewById(R.id.mtvTitle);
		mBackButton = findViewById(R.id.backButton);
		mMoreButton = findViewById(R.id.ivMore);
		mQuality = findViewById(R.id.ivQuality);
		// Both views stay hidden until bindData or setOnMoreClickListener shows them.
		mQuality.setVisibility(View.GONE);
		mMoreButton.setVisibility(View.GONE);
		
	}
	private void initListeners(){
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppModule.getCurrentActivity().finish();
			}
		});
	}
	
	public void bindData(Book book){
		mBook = book;
		// The update is posted to the UI thread, so bindData can be called from any thread. mBook
		// is read inside the runnable, so a later bindData made before it runs takes effect.
		ThreadService.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTitle.setText(mBook.getTitle());
				if (mBook.getMaxQuality() == Quality.H) {
					mQuality.setVisibility(View.VISIBLE);
				} else {
					mQuality.setVisibility(View.GONE);
				}
			}
		});
		
	}

	public void setOnMoreClickListener(OnClickListener l){
		// Registering a listener is the only thing that makes this button visible.
		mMoreButton.setVisibility(View.VISIBLE);
		mMoreButton.setOnClickListener(l);
	}
	
}
