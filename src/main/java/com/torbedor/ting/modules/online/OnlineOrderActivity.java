/*
 * A payment page built on the single web page activity. It waits for OrderService's pay-success
 * signal and then acts on pay_type: a chapter range download, a single chapter download, or, for
 * any other value, a success report to MediaService. The activity finishes in every case. Extras
 * are read in onCreate, where the observer is registered; onDestroy unregisters it.
 */
package com.torbedor.ting.modules.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.ting.modules.MediaService;
import com.torbedor.ting.modules.pay.OrderService;
import com.torbedor.ting.modules.playlist.PlayListFrameService;

public class OnlineOrderActivity extends OnlineSingleActivity {
    private int mPayType;
    private String mBookId;
    private int mBeginIndex;
    private int mEndIndex;
    private int mQuality;

    private Runnable mPaySuccess = new Runnable() {

        @Override
        public void run() {
            // 1: batch of chapters, 2: single chapter
            if (mPayType == 1) {
                // new Handler() binds to the Looper of the thread running this callback, so
                // OrderService must invoke it on a Looper thread. The download starts 500 ms
                // later.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PlayListFrameService.getInstance().batchDownload(mBookId, mBeginIndex, mEndIndex, mQuality);
                    }
                }, 500);
            } else if (mPayType == 2) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        PlayListFrameService.getInstance().download(mBookId, mBeginIndex, mQuality);
                    }
                }, 500);
            } else {
                try {
                    // Blocks the calling thread for 400 ms. An interruption is only logged, and
                    // payResult(true) still runs.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MediaService.getInstance().payResult(true);
            }
            // finish is called right after posting, and the delayed download still runs afterwards
            // using the fields read in onCreate.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OrderService.getInstance().registerPaySuccessObserver(mPaySuccess);

        Intent intent = getIntent();
        mPayType = intent.getIntExtra("pay_type", 0);

        // For any other pay type the book id stays null and the indexes and quality stay 0.
        if (mPayType == 1 || mPayType == 2) {
            mBookId = intent.getStringExtra("book_id");
            mBeginIndex = intent.getIntExtra("begin_index", 0);
            mEndIndex = intent.getIntExtra("end_index", 0);
            mQuality = intent.getIntExtra("quality", 0);
        }
    }

    @Override
    protected void onDestroy() {
        OrderService.getInstance().unregisterPaySuccessObserver(mPaySuccess);
        mPaySuccess = null;
        super.onDestroy();
    }
}
