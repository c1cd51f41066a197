/*
 * Hosts the shelf list: it loads books from BookDataService into ShelfGridItemData entries, hands
 * them to a ShelfGridAdapter, and keeps them in step through a book-data observer. Item events go
 * through an inner listener that opens a book via ShelfViewsFrameService, enters edit mode on a
 * long press and reports checked counts. Constructors run initViews, initListener and bindData in
 * that order, since the adapter must exist before listeners and data attach to it. Observer
 * callbacks post their work to the UI thread before touching the list or adapter, and onDestroy
 * unregisters the observer.
 */
package com.torbedor.ting.modules.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.tingreader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShelfViewsFrame extends RelativeLayout {

    private ShelfGridAdapter mShelfAdapter;

    private ListView mListView;

    private OnShelfViewsFrameEditChangeListener mOnShelfViewsFrameEditChangeListener;
    private OnCheckCountChangeListener mOnCheckCountChangeListener;

    public ShelfViewsFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListener();
        bindData();
    }

    public ShelfViewsFrame(Context context) {
        super(context);
        initViews();
        initListener();
        bindData();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.shelf_views_frame, this);
        mListView = (ListView) view.findViewById(R.id.listView);

        // Created here so that initListener and bindData, which run next, find the adapter.
        mShelfAdapter = new ShelfGridAdapter(getContext());
    }

    // Listener
    private final ShelfItemViewListener mShelfItemViewListener =
            new ShelfItemViewListener();

    /**
     * Both listener fields are field initializers, which Java runs before the constructor body, so
     * they are already set when this runs.
     */
    private void initListener() {
        mShelfAdapter.setOnShelfItemViewListener(mShelfItemViewListener);

        BookDataService.getInstance().registerBookDataChangedObserver(
                mTingBookDataChangedCallback);
    }

    /** Paired with the observer registered in initListener. */
    public void onDestroy() {
        BookDataService.getInstance().unregisterBookDataChangedObserver(mTingBookDataChangedCallback);
    }

    public void setOnShelfViewsFrameEditChangeListener(
            OnShelfViewsFrameEditChangeListener onShelfViewsFrameEditChangeListener) {
        this.mOnShelfViewsFrameEditChangeListener = onShelfViewsFrameEditChangeListener;
    }

    public void setOnPlusClickListener(OnClickListener onClickListener) {
        mShelfAdapter.setOnPlusClickListener(onClickListener);
    }

    public void setOnCheckCountChangeListener(OnCheckCountChangeListener onCheckCountChangeListener) {
        this.mOnCheckCountChangeListener = onCheckCountChangeListener;
    }

    private void bindData() {
        // Each call builds new item objects from the database, so earlier checked flags and cached
        // chapter counts are not carried over.
        List<Book> books = BookDataService.getInstance().queryFromDatabase();
        Book lastPlayBook = MediaService.getInstance().getLastPlayBook();
        mItemDatas = new ArrayList<ShelfGridItemData>();
        mShelfAdapter.bindData(mItemDatas);
        for (Book book : books) {
            ShelfGridItemData shelfItemData = new ShelfGridItemData(book);
            if (book.equals(lastPlayBook)) {
                // Inserting at 0 puts the last-played book first; e.g. with books A, B, C and B
                // last played, the order becomes B, A, C.
                mItemDatas.add(0, shelfItemData);//将最近播放的书籍置顶
            } else {
                mItemDatas.add(shelfItemData);
            }
        }
        mShelfAdapter.bindAdapter(mListView);
    }

    public boolean isShelfEditMode() {
        return mShelfAdapter.isEdit();
    }

    public void setShelfEdit(boolean editMode) {
        mShelfAdapter.setEdit(editMode);
        // Leaving edit mode unchecks all items before the edit-change listener is told.
        if (!editMode) {
            mShelfAdapter.uncheckAll();
        }
        if (mOnShelfViewsFrameEditChangeListener != null) {
            mOnShelfViewsFrameEditChangeListener.onChange(editMode);
        }
    }

    public interface OnShelfViewsFrameEditChangeListener {
        void onChange(boolean isEdit);
    }

    public interface OnCheckCountChangeListener {
        void onCheck(int checkCount);
    }

    public ShelfGridAdapter getAdapter() {
        return mShelfAdapter;
    }

    private final class ShelfItemViewListener implements ShelfGridItemView.OnShelfItemViewListener{

        @Override
        public void onClick(ShelfGridItemData shelfItemData) {
            ShelfViewsFrameService.getInstance().click(shelfItemData.getData());
        }

        @Override
        public void onCheck(ShelfGridItemData shelfItemData, boolean check) {
            if (mOnCheckCountChangeListener != null) {
                // The count is read back from the adapter, after the cell has already set this
                // item's flag, so it covers every item.
                int count = mShelfAdapter.getSelectCount();
                mOnCheckCountChangeListener.onCheck(count);
            }
        }

        @Override
        public void onLongClick(ShelfGridItemData shelfItemData) {
            // Only a long press outside edit mode switches it on and logs the bs_predit event;
            // later long presses do nothing here.
            if (!mShelfAdapter.isEdit()) {
                setShelfEdit(true);
                BEvent.event("bs_predit");
            }

        }
    }

    /**
     * Backing list for the adapter, replaced on each bindData and otherwise changed only on the UI
     * thread by the observer callbacks.
     */
    private List<ShelfGridItemData> mItemDatas;

    private final BookDataService.ITingBookDataChangedCallback mTingBookDataChangedCallback = new BookDataService.ITingBookDataChangedCallback() {

        @Override
        public void onBeginInsert() {
        }

        @Override
        public void onUpdate(final Book book) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every entry equal to the updated book drops its cached chapter count, so the
                    // refresh makes isShowNew query the database again.
                    for (ShelfGridItemData itemData : mItemDatas) {
                        if (itemData.getData().equals(book)) {
                            itemData.notifyDataSetInvalidated();//下次显示时重新查询章节数
                        }
                    }
                    mShelfAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onRemove(final Book book) {
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<ShelfGridItemData> iterator = mItemDatas.iterator();
                    while (iterator.hasNext()) {
                        ShelfGridItemData shelfGridItemData = iterator.next();
                        Book dBook = shelfGridItemData.getData();
                        // Removal matches by book id rather than equals, and removing through the
                        // iterator avoids a ConcurrentModificationException during the scan.
                        if (book.getBookId().equals(dBook.getBookId())) {
                            iterator.remove();
                        }
                    }
                    mShelfAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onEndInsert(final Book book) {
            // Only a non-null inserted book triggers a full reload; a null one leaves the list as
            // it is.
            if(book != null){
                ThreadService.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindData();
                    }
                });
            }
        }

        @Override
        public void onOrderChenged() {
            // Order changes rebuild the whole list, which also reapplies the last-played-first
            // order.
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindData();
                }
            });
        }

        @Override
        public void onBookDataChanged() {
            // General data changes are handled the same way, by reloading everything from the
            // database.
            ThreadService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindData();
                }
            });
        }
    };
}
