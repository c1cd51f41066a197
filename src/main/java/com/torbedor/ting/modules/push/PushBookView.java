/*
 * Shows a dialog that offers up to three books, fetched by id, for the user to pick and add.
 * `bindData` fetches book details on a background thread into `mDatas`. It then posts `setAdapter`
 * to the UI thread, which fills the matching item views and makes them visible. Checking items
 * updates the button's count and enabled state. The button sends the checked books to
 * `BookDataService` and dismisses the dialog. `mDatas` is written by the fetch task and read by
 * the UI-side methods.
 */
package com.torbedor.ting.modules.push;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.ListItemData;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.fetchers.MediaDataFetcher;
import com.torbedor.ting.modules.fetchers.Result;
import com.torbedor.ting.modules.recommend.RecommendGridItemView;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.List;

public class PushBookView extends TingDialog
{
	/**
	 * Fixed three slots; slot i shows `mDatas` entry i once `setAdapter` runs.
	 */
	private RecommendGridItemView []mViews;

	/**
	 * Holds only books whose fetch succeeded, in fetch order; each item carries its own checked
	 * state.
	 */
	private List<ListItemData<Book>> mDatas;

	private Button    mOk;

	private TextView  mTitle;

	/**
	 * Kept so that `setAdapter` applies the same three-id cap as the fetch loop.
	 */
	private String[]  mBookIds;

	public PushBookView(Context context)
	{
		super(context);
		initViews();
		initListeners();
	}

	private void initViews()
	{
		setContentView(R.layout.push_book_view);
		mTitle = (TextView) findViewById(R.id.tv_title);
		this.mViews = new RecommendGridItemView[3];
		this.mDatas = new ArrayList<ListItemData<Book>>();
		this.mViews[0] = (RecommendGridItemView) findViewById(R.id.boo1);
		this.mViews[1] = (RecommendGridItemView) findViewById(R.id.boo2);
		this.mViews[2] = (RecommendGridItemView) findViewById(R.id.boo3);
		this.mOk = (Button) findViewById(R.id.btnOneOk);
		for (RecommendGridItemView view : this.mViews)
		{
			// Slots stay hidden until `setAdapter` binds a book, so slots without a fetched book
			// never appear.
			view.setVisibility(View.INVISIBLE);
			view.setCanChoose(true);
		}
	}

	private void initListeners()
	{
		for (RecommendGridItemView item : this.mViews)
		{
			item.setOnRecommendGridItemViewListener(new RecommendGridItemView.OnRecommendGridItemViewListener() {
				@Override
				public void onClick(ListItemData<Book> data)
				{
				}

				@Override
				public void onCheck(ListItemData<Book> data, boolean isCheck)
				{
					// The count is recomputed over all items on every check change, so the button
					// text and enabled state always match the current selection.
					int count = getCheckedItems().size();
					PushBookView.this.mOk.setText(Html.fromHtml("\u52a0\u5165\u4e66\u67b6 (" + count + ")"));
					PushBookView.this.mOk.setEnabled(count != 0);
				}
			});
		}
		this.mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				List<ListItemData<Book>> items = getCheckedItems();
				List<Book> books = new ArrayList<Book>();
				for (ListItemData<Book> item : items)
				{
					books.add(item.getData());
				}
				// Only the checked books are inserted, in their `mDatas` order.
				BookDataService.getInstance().insert(books);
				PushBookView.this.dismiss();
			}
		});
	}

	public void bindData(String title, String... bookIds)
	{
		mTitle.setText(title);
		this.mBookIds = bookIds;
		ThreadService.runOnAnyThread(new Runnable() {

			@Override
			public void run()
			{
				// Caps the work at the first three ids: with 5 ids, indexes 0 to 2 are fetched;
				// with 2 ids, only 0 and 1.
				int len = 3;
				if (mBookIds.length <= 3)
				{
					len = mBookIds.length;
				}
				for (int i = 0; i < len; i++)
				{
					Result<Book> result = MediaDataFetcher.getInstance().fetchBookDetail(mBookIds[i], true);
					// Failed fetches are skipped, so later books move up a slot: if the second id
					// fails, the third book lands in slot 1.
					if (result.code == 0)
					{
						mDatas.add(new ListItemData<Book>(result.body));
					}
				}
				// View updates are posted to the UI thread after every fetch has finished.
				ThreadService.runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						setAdapter();
					}
				});
			}
		});
	}

	private void setAdapter()
	{
		int len = 3;
		if (mBookIds.length <= 3)
		{
			len = mBookIds.length;
		}
		for (int i = 0; i < len; i++)
		{
			// Needed because `mDatas` can be shorter than the id count when fetches fail.
			if (i < mDatas.size() && mDatas.get(i) != null)
			{
				mViews[i].bindData(mDatas.get(i));
				mViews[i].setVisibility(View.VISIBLE);
			}
		}
	}

	private List<ListItemData<Book>> getCheckedItems()
	{
		List<ListItemData<Book>> list = new ArrayList<ListItemData<Book>>();
		for (ListItemData<Book> item : mDatas)
		{
			if (item.isChecked())
			{
				list.add(item);
			}
		}
		return list;
	}
}
