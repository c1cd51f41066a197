/*
 * One row of the chapter list. bindData shows the chapter's title and asset text, then checks
 * whether it is the chapter MediaService played last. For that chapter the listening icon is
 * shown, and its frame animation runs only while the player status is 3. Otherwise the animation
 * is stopped on its current frame. Other chapters hide the icon. A tap on the row passes the bound
 * chapter to the listener, and does nothing if no listener is set.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.tingreader.R;

/**
 * 章节列表单条项
 *
 */
public class PlaylistOnlineItemView extends FrameLayout {
    private ImageView mListening;
    private TextView mTitle;
    private TextView mStatus;
    private Chapter mChapter;
    private AnimationDrawable mAnimDrawable;
    private View mLayoutRoot;
    private OnPlaylistItemViewListener mListener;

    public PlaylistOnlineItemView(Context context) {
        super(context);
        initViews();
        initListeners();
    }

    private void initListeners() {
        mLayoutRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(mChapter);
                }
            }
        });
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.playlist_online_item_view, this);
        mListening = (ImageView) findViewById(R.id.ivListening);
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mStatus = (TextView) findViewById(R.id.tvStatus);
        mLayoutRoot = findViewById(R.id.layoutRoot);
    }

    /**
     * Can be called again after playback changes to refresh the icon without rebinding. bindData
     * must have set mChapter first, because it is read here.
     */
    public void setListening() {
        boolean isListening = mChapter.isSameChapter(MediaService.getInstance()
                .getLastPlayChapter());
        if (isListening) {
            mListening.setVisibility(View.VISIBLE);
            // The icon's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            mAnimDrawable = (AnimationDrawable) mListening.getDrawable();

            MediaService ms = MediaService.getInstance();
            // 3: playing
            if (ms.getPlayerStatus() == 3) {
                mAnimDrawable.start();
            } else {
                mAnimDrawable.stop();
            }
        } else {
            // GONE rather than INVISIBLE, so the row reserves no space for the icon.
            mListening.setVisibility(View.GONE);
        }
    }

    public void bindData(Chapter chapter) {
        mChapter = chapter;

        mTitle.setText(mChapter.getChapterTitle());
        mStatus.setText(mChapter.getAsset());
        setListening();
    }

    public void setOnItemClickListener(OnPlaylistItemViewListener listener) {
        mListener = listener;
    }

    public interface OnPlaylistItemViewListener {
        public void onClick(Chapter chapter);
    }
}
