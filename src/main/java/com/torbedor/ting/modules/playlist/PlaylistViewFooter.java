/*
 * Paging footer for the chapter list. It forwards next, previous and page-list taps to one
 * listener and shows the page as current/total. setPageNumber defers its change to
 * AppModule.runOnDispatcher instead of touching the views directly. Both constructors inflate the
 * same layout, so the footer works from XML or from code.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ting.base.AppModule;
import com.torbedor.tingreader.R;

/**
 * 章节列表底部翻页控件
 */
public class PlaylistViewFooter extends LinearLayout {
    private TextView mPageNumber;
    private View mNext, mPrevious;

    private OnPlaylistViewFooterListener mOnPlaylistViewFooterListener;

    public PlaylistViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlaylistViewFooter(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout and returns this, so
        // view.findViewById searches the footer itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.playlist_view_footer, this);

        mPageNumber = (TextView) view.findViewById(R.id.tvPageNumber);

        mNext = view.findViewById(R.id.btnNext);
        mPrevious = view.findViewById(R.id.btnPrevious);

        // The three handlers call the listener without a null check, so
        // setOnPlaylistViewFooterListener must run before the user can tap.
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPlaylistViewFooterListener.next();
            }
        });

        mPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnPlaylistViewFooterListener.previous();
            }
        });

        view.findViewById(R.id.tvPageNumberLayout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnPlaylistViewFooterListener.openPageList();
            }
        });
    }

    public void setPageNumber(final int currentPage, final int sumPage) {
        AppModule.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                // With exactly one page the whole footer is hidden. Nothing here makes it visible
                // again, so a later call with more pages updates the text while the footer stays
                // GONE. For page 2 of 5 the text reads 2/5.
                if (sumPage == 1) {
                    setVisibility(View.GONE);
                } else {
                    mPageNumber.setText(currentPage + "/" + sumPage);
                }
            }
        });
    }

    public void setOnPlaylistViewFooterListener(OnPlaylistViewFooterListener listener) {
        mOnPlaylistViewFooterListener = listener;
    }

    public interface OnPlaylistViewFooterListener {
        public void next();

        public void previous();

        public void openPageList();
    }
}
