/*
 * Dialog where the user picks a range of chapter numbers and a quality for batch download. Text
 * watchers parse and clamp both fields. Each change recomputes a size estimate and compares it
 * with free storage; the estimate comes from the average size of the chapters passed to show and
 * is scaled by four for Quality.H. On confirm, unless the estimate exceeds free space, the range
 * goes to the listener as zero-based indexes with the chosen quality. The watchers read the book
 * that show(Book, List) sets.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;
import com.torbedor.ting.base.TingFilesToolkit;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.Quality;
import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.ChapterDataService;
import com.torbedor.ting.modules.download.DownloadFrameActivity;
import com.torbedor.tingreader.R;

import java.util.HashMap;
import java.util.List;

public class PlaylistBatchDownloadView extends TingDialog {

    private EditText mEditTextBegin;
    private EditText mEditTextEnd;
    private Button mSubmt;
    private ImageView mSwitchingQuality;
    private View mDownManager;

    /**
     * Chapter numbers as typed, counted from 1; 0 means the field is empty.
     */
    private int mBeginChapter;
    private int mEndChapter;
    private int mQuality;

    private OnQualityItemClickListener mOnItemClickListener;
    private Book mBook;

    /** 每章平均文件的大小 */
    private long mChapterSize;
    /**
     * Both values are refreshed by setButtonText and compared when the download button is pressed.
     */
    private long mFreeSize;
    private long mSumSize;

    public PlaylistBatchDownloadView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are found here, and Dialog calls onCreate on its first show, so they cannot be
        // touched before super.show().
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.playlist_quality_list_dialog);
        mEditTextBegin = (EditText) findViewById(R.id.txtBegin);
        mEditTextEnd = (EditText) findViewById(R.id.txtEnd);
        mSubmt = (Button) findViewById(R.id.btnDownloadOk);
        mSwitchingQuality = (ImageView) findViewById(R.id.btnSwitchingQuality);
        mDownManager = findViewById(R.id.bt_download_manager);
    }

    private void initListeners() {
        mDownManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppModule.navigateToActivity(DownloadFrameActivity.class);
                dismiss();
            }
        });
        
        mEditTextBegin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String begin = mEditTextBegin.getText().toString();
                if (!TextUtils.isEmpty(begin))
                    mBeginChapter = Integer.parseInt(begin);
                else
                    mBeginChapter = 0;

                // The begin number is capped at the end number, or at the book's chapter count
                // while the end field is empty. Example: with end 20, a typed 35 becomes 20;
                // setText re-enters this watcher, which then finds nothing to clamp.
                int compareValue = (mEndChapter == 0) ? mBook.getMaxChapterCount() : mEndChapter;
                if (mBeginChapter > compareValue) {
                    mBeginChapter = compareValue;
                    mEditTextBegin.setText("" + mBeginChapter);
                }

                // Keeps the cursor after the last digit once the text has been rewritten.
                mEditTextBegin.setSelection(mEditTextBegin.getText().toString().length());
                setButtonText();
            }
        });

        mEditTextEnd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String end = mEditTextEnd.getText().toString();
                if (!TextUtils.isEmpty(end))
                    mEndChapter = Integer.parseInt(end);
                else
                    mEndChapter = 0;

                // The end number is capped only at the chapter count; an end below the begin is
                // left for setButtonText to reject.
                if (mEndChapter > mBook.getMaxChapterCount()) {
                    mEndChapter = mBook.getMaxChapterCount();
                    mEditTextEnd.setText("" + mEndChapter);
                }

                mEditTextEnd.setSelection(mEditTextEnd.getText().toString().length());
                setButtonText();
            }
        });

        mSubmt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the estimate exceeds free space, a toast is shown and nothing is started.
                if (mFreeSize < mSumSize) {
                    AppModule.showToast("存储空间不足");
                    return;
                } else {
                    HashMap<String, String> mapValue = new HashMap<String, String>();
                    mapValue.put("num", Integer.toString(mEndChapter - mBeginChapter + 1));
                    BEvent.event("de_badown_done", mapValue);
                    // The event records the chapter count, and the listener gets zero-based
                    // indexes. Example: chapters 6 to 15 give num 10 and onClick(5, 14, quality).
                    mOnItemClickListener.onClick(mBeginChapter - 1, mEndChapter - 1, mQuality);
                }
            }
        });

        mSwitchingQuality.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between Quality.S and Quality.H, logs the choice, and recomputes the size
                // because Quality.H quadruples the estimate.
                if (mQuality == Quality.S) {
                    mQuality = Quality.H;
                } else {
                    mQuality = Quality.S;
                }
                
                HashMap<String, String> mapValue = new HashMap<String, String>();
                if (mQuality == Quality.S) {
                    mapValue.put("tag", "sd");
                }else {
                    mapValue.put("tag", "hq");
                }
                BEvent.event("de_badown_choice", mapValue);
                switchingQuality();
                setButtonText();
            }
        });
    }

    public void setOnItemClickListener(OnQualityItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void show(Book book, List<Chapter> chapters) {
        // An empty chapter list never opens the dialog, which also keeps initChapterFileSize from
        // dividing by zero.
        if (chapters.size() == 0) {
            return;
        }

        // Shown first so that onCreate has found the views used below.
        super.show();

        mBook = book;
        mBeginChapter = 1;
        mEndChapter = Integer.MAX_VALUE;
        initQualityAndBeginIndex();

        if (book.getMaxQuality() == Quality.S) {
            // 服务器不支持高音质，则隐藏音质切换开关
            mSwitchingQuality.setVisibility(View.INVISIBLE);
        } else {
            mSwitchingQuality.setVisibility(View.VISIBLE);
        }

        switchingQuality();

        initChapterFileSize(chapters);

        // The default range is ten chapters from the begin number. The end field is filled first
        // because the begin watcher clamps against mEndChapter. Example: last played index 4 in a
        // 12-chapter book gives begin 6 and end 15, which the end watcher cuts to 12.
        mEndChapter = mBeginChapter + 9;
        mEditTextEnd.setText("" + mEndChapter);
        mEditTextBegin.setText("" + mBeginChapter);
        mEditTextBegin.setSelection(mEditTextBegin.getText().toString().length());
        mEditTextEnd.setSelection(mEditTextEnd.getText().toString().length());
    }

    public void initChapterFileSize(List<Chapter> chapters) {
        // The first chapter's quality decides the scaling. Example: sizes 8000 and 12000 average
        // 10000, which becomes 2500 if the first chapter is Quality.H.
        int quality = chapters.get(0).getQuality();
        long total = 0;
        for (Chapter chapter : chapters) {
            total += chapter.getFileSize();
        }

        // The list must be non-empty, or this division throws.
        mChapterSize = total / chapters.size();

        if (quality == Quality.H) {
            // 如果已经缓存的章节是高品质的，则除4估算普通品质的文件大小
            mChapterSize = mChapterSize / 4;
        }
    }

    private void initQualityAndBeginIndex() {
        Chapter lastChapter = ChapterDataService.getInstance().queryLastPlayChapter(mBook);

        if (lastChapter != null) {
            // Begins two past the stored index of the last played chapter, or at 1 when no chapter
            // has been played.
            mBeginChapter = lastChapter.getChapterIndex() + 2;
        } else {
            mBeginChapter = 1;
        }

        // On Wi-Fi the book's maximum quality is chosen; otherwise Quality.S.
        boolean isWifi = InternetStateMgr.getInstance(AppModule.getCurrentActivity()).hasWifi();
        if (isWifi) {
            mQuality = mBook.getMaxQuality();
        } else {
            mQuality = Quality.S;
        }
    }

    private void setButtonText() {
        int count = mEndChapter - mBeginChapter + 1;
        // An empty field reads as 0, and a begin past the end gives a count of 0 or less; either
        // case disables the button and shows a prompt.
        if (count <= 0 || mBeginChapter == 0 || mEndChapter == 0) {
            mSubmt.setText("请输入正确的集数");
            mSubmt.setEnabled(false);
            return;
        } else {
            mSubmt.setEnabled(true);
        }

        // Example: an estimate of 2500 per chapter over 10 chapters gives 25000, or 100000 with
        // Quality.H. Free storage is read again on every call.
        mSumSize = mChapterSize * count;
        if (mQuality == Quality.H) {
            // 如果下载保存的是高品质文件，则乘4估算实际文件大小
            mSumSize = mSumSize * 4;
        }
        mFreeSize = TingFilesToolkit.getFreeStoreSize();

        mSubmt.setText("下载（" + count + "集" + "  共" + FileUtils.longToMediaString(mSumSize) + "/剩余" + FileUtils.longToMediaString(mFreeSize)
                + "）");
    }

    private void switchingQuality() {
        if (mQuality == Quality.S) {
            mSwitchingQuality.setImageResource(R.drawable.switch_quality_l);
        } else {
            mSwitchingQuality.setImageResource(R.drawable.switch_quality_h);
        }
    }

    public interface OnQualityItemClickListener {

        /**
         * Indexes are zero-based and inclusive, one below the chapter numbers shown in the fields.
         */
        public void onClick(int beginIndex, int endIndex, int quality);
    }
}
