/*
 * Screen where the user picks recommended books and adds them to the shelf. onCreate inflates the
 * views, wires the listeners, then starts the asynchronous load. Each check toggle in the grid
 * recounts the checked items and updates the button's label and enabled state. The button inserts
 * the checked books through BookDataService, opens MainFaceActivity with a bookshelf extra, and
 * finishes this screen.
 */
package com.torbedor.ting.modules.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends TingActivityBase {
	private RecommendGridView mRecommendView;
	private Button mAddToShelf;

	private HeadToolbar mHeadToolBar;

	private RecommendGridItemView.OnRecommendGridItemViewListener mListener = new RecommendGridItemView.OnRecommendGridItemViewListener() {

		@Override
		public void onCheck(ListItemData<Book> data, boolean isCheck) {
			// The count is taken from the adapter rather than kept in a counter, so it stays
			// correct in whatever order items are toggled.
			int checkedCount = mRecommendView.getCheckedItems().size();
			updateTitle(checkedCount);
		}

		@Override
		public void onClick(ListItemData<Book> data) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListener();
		bindData();
	}

	private void initViews() {
		setContentView(R.layout.recommend_view);
		mAddToShelf = (Button) findViewById(R.id.addtoshelf);
		mHeadToolBar = (HeadToolbar) findViewById(R.id.headToolbar);
		mRecommendView = (RecommendGridView) findViewById(R.id.recommendGridView);
		// Choose mode makes a tap toggle an item's check instead of reporting a click.
		mRecommendView.setCanChoose(true);
	}

	private void initListener() {
		mAddToShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ListItemData<Book>> items = mRecommendView.getCheckedItems();
				List<Book> books = new ArrayList<Book>();
				for (ListItemData<Book> item : items) {
					books.add(item.getData());
				}
				BookDataService.getInstance().insert(books);

				// Passes the value go_to_bookshelf under the key intent_useage. finish then takes
				// this screen off the back stack.
				Intent inTab = new Intent(AppModule.getCurrentActivity(), MainFaceActivity.class);
				inTab.putExtra("intent_useage", "go_to_bookshelf");
				AppModule.navigateToActivity(inTab, NAV_ANIM3);
				finish();
			}
		});

		mRecommendView.setOnRecommendGridItemViewListener(mListener);

		mHeadToolBar.setTitle("猜你喜欢");
	}

	private void updateTitle(int count) {
		mAddToShelf.setText(Html.fromHtml("加入书架" + " (" + count + ")"));
		// With zero checked items the button is disabled, so it cannot insert an empty list.
		mAddToShelf.setEnabled(count != 0);
	}

	private void bindData() {
		mRecommendView.bindDataAsync(this);
		// The button starts at 0 and disabled while the load may still be running.
		updateTitle(0);
	}
}
