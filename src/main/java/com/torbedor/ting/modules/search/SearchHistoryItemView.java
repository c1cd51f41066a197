/*
 * One history row made of a text label and a delete icon. Tapping the icon reports onDelete and
 * tapping the row reports onItemClick, each passing the label's current text. Taps are ignored
 * until a listener is set. SearchActivity supplies the listener through SearchHistoryView.
 */
package com.torbedor.ting.modules.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.tingreader.R;

public class SearchHistoryItemView extends FrameLayout {
    private ImageView mImageView;
    private TextView mText;
    private View mLayoutRoot;
    private OnSearchHistoryItemViewListener mOnSearchHistoryItemViewListener;

    public SearchHistoryItemView(Context context) {
        super(context);
        initViews();
        initListeners();
    }

    private void initViews() {
        // Inflates with this view as the parent, so the layout's views become children of this
        // frame.
        LayoutInflater.from(getContext()).inflate(R.layout.search_history_item_view, this);
        mLayoutRoot = findViewById(R.id.layoutRoot);
        mText = (TextView) findViewById(R.id.textView);
        mImageView = (ImageView) findViewById(R.id.imageView2);
    }

    private void initListeners() {
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSearchHistoryItemViewListener!=null) {
                    // The text is read at click time, so it is whatever setText last placed in the
                    // label.
                    mOnSearchHistoryItemViewListener.onDelete(mText.getText().toString());
                }
            }
        });
        
        mLayoutRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSearchHistoryItemViewListener!=null) {
                    mOnSearchHistoryItemViewListener.onItemClick(mText.getText().toString());
                }
            }
        });
    }
    
    public void setText(String t){
        mText.setText(t);
    }
    
    public void setListener(OnSearchHistoryItemViewListener listener){
        mOnSearchHistoryItemViewListener = listener;
    }
    
    /**
     * Callback for the row's two actions, each given the row's text.
     */
    public interface OnSearchHistoryItemViewListener{
        void onDelete(String text);
        void onItemClick(String text);
    }

}
