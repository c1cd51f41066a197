/*
 * Draws one chapter row of the download list and turns touches on it into calls on an
 * OnDownloadListItemViewListener. bindData stores the row's DownloadListItemData and draws its
 * title, info text, check state, download status and quality badge. bindDownloadStatus and
 * setProgress can later redraw only the status label. Row taps, long presses, the delete button
 * and the status label all report back with that stored data object, so bindData and
 * setOnPlayListItemViewListener must both have run before the user can touch the row. setEdit
 * switches taps between normal clicks and toggling the selection.
 */
package com.torbedor.ting.modules.download;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.tingreader.R;

public class DownloadListItemView extends RelativeLayout {

    /**
     * When true, the delete button is shown for every status, but edit mode still hides it again
     * at the end of bindDownloadStatus.
     */
    private boolean mIsShowDelete;
    private boolean mIsEdit;
    /**
     * Last code passed to bindDownloadStatus. The status label's click handler branches on it, so
     * a tap acts on the status as it was last drawn.
     */
    private int mDownStatus;

    public static interface OnDownloadListItemViewListener {
        void onClick(DownloadListItemData itemData);

        void onDelete(DownloadListItemData itemData);

        void onForceDownload(DownloadListItemData itemData);

        void onEndDownload(DownloadListItemData itemData);

        void onBeginDownoad(DownloadListItemData itemData);

        void onLongClick(DownloadListItemData itemData);

        void onCheck(DownloadListItemData itemData);
    }

    private OnDownloadListItemViewListener mOnPlayListItemViewListener;

    private View mLayoutRoot;
    private TextView mTitle;
    private TextView mInfo;
    private View mDelete;
    private CheckBox mCheckBox;
    private ImageView mPlaylistItemQuality;
    private TextView mProgress;
    /**
     * Set by bindData, and every listener call passes this same instance. setChecked on it changes
     * the bound data object itself, not a copy.
     */
    private DownloadListItemData mPlayListItemData;

    public DownloadListItemView(Context context) {
        super(context);
        initViews();
        initListener();
    }

    public DownloadListItemView(Context context, boolean isShowDelete) {
        super(context);
        mIsShowDelete = isShowDelete;
        initViews();
        initListener();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.download_list_item_view, this);
        mLayoutRoot = root.findViewById(R.id.layoutRoot);

        mTitle = (TextView) root.findViewById(R.id.tvTitle);
        mInfo = (TextView) root.findViewById(R.id.tvInfo);
        mDelete = root.findViewById(R.id.btnDelete);
        mPlaylistItemQuality = (ImageView) root.findViewById(R.id.ivPlaylistItemQuality);
        mProgress = (TextView) findViewById(R.id.tv_progress);
        mCheckBox = (CheckBox) root.findViewById(R.id.playListItemCheckBox);
        // Rows start with the delete button and checkbox hidden; bindDownloadStatus decides which
        // of them reappear.
        hildViews();
    }

    private void hildViews() {
        mDelete.setVisibility(View.GONE);
        mCheckBox.setVisibility(View.GONE);
    }

    private void initListener() {
        mLayoutRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap flips the checkbox and the bound data together, so a later
                // rebind shows the same state. onCheck then lets the owner recount the selection.
                if (mIsEdit) {
                    boolean checked = !mCheckBox.isChecked();
                    mCheckBox.setChecked(checked);
                    mPlayListItemData.setChecked(checked);
                    mOnPlayListItemViewListener.onCheck(mPlayListItemData);
                } else {
                    mOnPlayListItemViewListener.onClick(mPlayListItemData);
                }
            }
        });
        mLayoutRoot.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press outside edit mode selects this row before asking to enter edit
                // mode, and is consumed so the release does not arrive as a click. In edit mode
                // it is left unconsumed, so the release can still arrive as a click.
                if (!mIsEdit) {
                    mPlayListItemData.setChecked(true);
                    mOnPlayListItemViewListener.onLongClick(mPlayListItemData);
                    mOnPlayListItemViewListener.onCheck(mPlayListItemData);
                    return true;
                }
                return false;
            }
        });
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPlayListItemViewListener.onDelete(mPlayListItemData);
            }
        });
        mProgress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 0 or 3 calls onBeginDownoad, 2 calls onEndDownload and 4 calls
                // onForceDownload; 1 and any other value ignore the tap. No tap arrives here in
                // edit mode, because setEdit disables this label.
                switch (mDownStatus) {
                    case 0:
                    case 3:
                        mOnPlayListItemViewListener.onBeginDownoad(mPlayListItemData);
                        break;
                    case 2:
                        mOnPlayListItemViewListener.onEndDownload(mPlayListItemData);
                        break;
                    case 4:
                        mOnPlayListItemViewListener.onForceDownload(mPlayListItemData);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public void setOnPlayListItemViewListener(OnDownloadListItemViewListener listener) {
        mOnPlayListItemViewListener = listener;
    }

    public void bindData(DownloadListItemData playListItemData) {
        mPlayListItemData = playListItemData;
        mTitle.setText(playListItemData.getChapter().getChapterTitle());
        mInfo.setText(playListItemData.getInfo());
        mCheckBox.setChecked(playListItemData.isChecked());
        // Only ONLINE books use the stored download status. Every other source is drawn as status
        // 1, which hides the status label and shows the delete button.
        if (mPlayListItemData.getBook().getFrom() == Book.BookFrom.ONLINE) {
            bindDownloadStatus(playListItemData.getDownloadStatus());
        } else {
            bindDownloadStatus(1);
        }
        bindQualityView();
    }

    /**
     * Hides the optional buttons again, then redraws the label for one code. Status 2 reads the
     * progress from the bound data, so bindData must have run first. Codes outside 0 to 4 leave
     * the label visible with its previous text and colour. The edit check runs last, so in edit
     * mode the checkbox shows and the delete button stays hidden, even when status 1 or
     * mIsShowDelete turned it on.
     */
    public void bindDownloadStatus(int statues) {
        hildViews();
        mDownStatus = statues;
        mProgress.setVisibility(View.VISIBLE);
        if (statues == 0) {
            mProgress.setTextColor(Color.parseColor("#999999"));
            mProgress.setText("继续");
        } else if (statues == 2) {
            mProgress.setTextColor(Color.parseColor("#13d76e"));
            mProgress.setText(mPlayListItemData.getDownloadProgress() + "%");
        } else if (statues == 1) {
            mDelete.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        } else if (statues == 4) {
            mProgress.setTextColor(Color.parseColor("#cccccc"));
            mProgress.setText("等待");
        } else if (statues == 3) {
            mProgress.setTextColor(Color.parseColor("#999999"));
            mProgress.setText("继续");
        }
        if (mIsShowDelete) {
            mDelete.setVisibility(View.VISIBLE);
        }
        if (mIsEdit) {
            mCheckBox.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the S or H badge when the chapter quality matches one of them and hides it otherwise.
     * The LOCATION check runs last, so it hides the badge whatever the quality.
     */
    public void bindQualityView() {
        if (mPlayListItemData.getChapter().getQuality() == Quality.S) {
            mPlaylistItemQuality.setVisibility(View.VISIBLE);
            mPlaylistItemQuality.setImageResource(R.drawable.ic_quality_l);
        } else if (mPlayListItemData.getChapter().getQuality() == Quality.H) {
            mPlaylistItemQuality.setVisibility(View.VISIBLE);
            mPlaylistItemQuality.setImageResource(R.drawable.ic_quality_h);
        } else {
            mPlaylistItemQuality.setVisibility(View.GONE);
        }
        if (mPlayListItemData.getFrom() == Book.BookFrom.LOCATION) {
            mPlaylistItemQuality.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag and disables the status label. The checkbox and delete button change at
     * the next bindDownloadStatus, so rows already on screen keep their look until they are
     * rebound.
     */
    public void setEdit(boolean isEdit) {
        mIsEdit = isEdit;
        mProgress.setEnabled(!isEdit);
    }

    /**
     * Computed in long before narrowing. For example, 3,500,000 of 10,000,000 bytes gives
     * 350,000,000 / 10,000,000 = 35, shown as "35%". Integer division truncates, so 999 of 1000
     * shows 99%. A length of zero throws ArithmeticException. Only the text changes, not the
     * colour or mDownStatus.
     */
    public void setProgress(long downloadedSize, long length) {
        int progress = (int) (downloadedSize * 100 / length);
        mProgress.setText(progress + "%");
    }

    public DownloadListItemData getPlayListItemData() {
        return mPlayListItemData;
    }
}
