/*
 * Shows recommendations for the current book. onCreate runs four steps in a fixed order. First it
 * inflates the layout and looks up the views. Then it wires the follow button, toolbar and grid
 * listeners, asks the grid to load its items, and finally sets the message and follow button from
 * the book's serial state. Each later step uses the view fields that the first step fills, so
 * reordering them would leave those fields null.
 */
package com.torbedor.ting.modules.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbedor.ting.base.ResourceHelper;
import com.torbedor.ting.base.TingActivityBase;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.BookManager;
import com.torbedor.tingreader.R;

// 单本书推荐界面

public class RecommendForBookActivity extends TingActivityBase {

	private Button followButton;
	private TextView congratulateTextView;
	private RecommendGridView recommendGridView;
	private RecommendHeadToolbar headToolbar;
	/**
	 * Created along with the activity, before onCreate, so this one handler instance is ready to
	 * hand to the grid once the view exists.
	 */
	private RecommendGridItemView.OnRecommendGridItemViewListener gridItemListener = new GridItemHandler(this);

	// UI
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateDisplayMetrics();
		applyEnterAnim();
		applyExitAnim();
		runPendingRunnables();
	}

	private void updateDisplayMetrics() {
		setContentView(R.layout.recommend_for_books);
		followButton = (Button) findViewById(R.id.btnFollowOrNot);
		congratulateTextView = (TextView) findViewById(R.id.congratulateview);
		recommendGridView = (RecommendGridView) findViewById(R.id.recommendGridView);
		headToolbar = (RecommendHeadToolbar) findViewById(R.id.headToolbar);
	}

	private void applyEnterAnim() {
		followButton.setOnClickListener(new FollowClickListener(this));
		headToolbar.showMore();
		headToolbar.setTitle(getString(R.string.recommend_guessyoulike));
		headToolbar.setMoreClickListener(new MoreActionListener(this));
		recommendGridView.setOnRecommendGridItemViewListener(gridItemListener);
	}

	// Logic;

	private void applyExitAnim() {
		recommendGridView.loadRecommends(this);
	}

	final void runPendingRunnables() {
		// Reads the book held by BookManager when the screen opens, so the labels reflect its
		// state at that moment.
		Book book = BookManager.getInstance().getCurrentBook();

		switch (book.getSerial()) {
		case 100: // 书已完结
			congratulateTextView.setText(getString(R.string.recommend_congratulate));
			followButton.setVisibility(View.GONE);
			break;
		case 200: // 书连载中
		// Serials 200 and 300 share this branch. The button's text and colour both follow
		// isNeedNotifyUpdate, so a book already being followed shows the unfollow label and
		// colour.
		case 300:
			congratulateTextView.setText(getString(R.string.recommend_latest));
			followButton.setVisibility(View.VISIBLE);
			followButton.setText(book.isNeedNotifyUpdate() ? R.string.text_update_unfollow : R.string.text_update_follow);
			followButton.setTextColor(book.isNeedNotifyUpdate() ? ResourceHelper.getColor(R.color.textcolor_unfollow) : ResourceHelper.getColor(R.color.textcolor_follow));
			break;
		// Any other serial leaves the text and button as the layout defines them.
		default:
			break;
		}
	}

}
