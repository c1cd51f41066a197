/*
 * Hosts one web page whose address comes from the "url" intent extra. The header toolbar title
 * follows the page title, and the play control bar is active between onStart and onStop. The page
 * is loaded again on account changes, and reloaded when OnlinePageService broadcasts a refresh or
 * any activity result returns. A photo flow sends camera or gallery results to a square crop,
 * writes the cropped bitmap to external storage, and uploads it to UPLOAD_URL on a worker thread.
 * On success it re-queries account info.
 */
package com.torbedor.ting.modules.online;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.seldato.util.io.FileUtils;
import com.seldato.util.net.http.HttpUtils_2;
import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.iReader.account.AccountQueryer;
import com.torbedor.iReader.app.URL;
import com.torbedor.ting.base.Action;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.base.webview.TingWebView;
import com.torbedor.ting.controls.HeadToolbar;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.tingreader.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlineSingleActivity extends TingActivityBase {

    /**
     * Nothing here assigns it. The upload after a crop result uses whatever value was set before
     * then.
     */
    public static String UPLOAD_URL;

    protected HeadToolbar mHeadToolbar;
    protected TingWebView mWebView;
    private PlayControlBar mPlayControlBar;

    private final Action<EnumAccountChanged> mAccountChanged = new Action<EnumAccountChanged>() {
        @Override
        public void execute(EnumAccountChanged args) {
            // Safe to call from any thread here, because initData posts its work to the UI thread
            // itself.
            initData();
        }
    };

    /**
     * Public and callable from any thread: notifyRefresh runs callbacks on the caller's thread, so
     * the reload is posted to the UI thread.
     */
    public Runnable mRefreshCallback = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mWebView.reload();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
        initListeners();
        AccountRepo.addAccountChangedHandler(mAccountChanged);
        // Both registrations are undone in onDestroy, so the account repository and the page
        // service stop calling this activity after it is destroyed.
        OnlinePageService.getInstance().registerRefreshObserver(mRefreshCallback);
    }

    @Override
    protected void onDestroy() {
        AccountRepo.removeAccountChangedHandler(mAccountChanged);
        OnlinePageService.getInstance().unregisterRefreshObserver(mRefreshCallback);
        super.onDestroy();
    }

    private void initData() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = getIntent();
                String url = intent.getStringExtra("url");
                // Pull-to-refresh defaults to enabled when the extra is absent.
                boolean refresh = intent.getBooleanExtra("refresh", true);
                mWebView.setPullToRefreshEnabled(refresh);
                mWebView.clearHistory();
                // Query parameters are appended on every load, including reloads caused by account
                // changes.
                url = URL.appendURLParam(url);

                mWebView.loadUrl(url);
            }
        });

    }

    private void initViews() {
        setContentView(R.layout.online_single_view);
        mHeadToolbar = (HeadToolbar) findViewById(R.id.headToolbar);
        mHeadToolbar.setSubmitText("书架");
        mWebView = (TingWebView) findViewById(R.id.tingWebView);
        mPlayControlBar = (PlayControlBar) findViewById(R.id.onlineSinglePlayControlBar);

    }

    private void initListeners() {
        mWebView.setOnTingWebViewLinstener(new TingWebView.OnTingWebViewLinstener() {

            @Override
            public void onPageStartLoading(String url) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onLoading(String percent) {
            }

            @Override
            public void onLoadCompleted() {
            }

            @Override
            public void onKnownPageTitle(String title) {
                mHeadToolbar.setTitle(title);
            }
        });

        mHeadToolbar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow walks back through the web history first and closes the activity
                // only when goBack reports nothing to go back to.
                if (!mWebView.goBack()) {
                    finish();
                }
            }
        });

        mHeadToolbar.setOnSubmitClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "书架" button opens MainFaceActivity with the "go_to_bookshelf" usage extra.
                Intent intent = new Intent(AppModule.getCurrentActivity(), MainFaceActivity.class);
                intent.putExtra("intent_useage", "go_to_bookshelf");
                AppModule.navigateToActivity(intent, NAV_ANIM3);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onDeactive in onStop, keeping the play bar active only while the activity is
        // visible.
        mPlayControlBar.onActive();
    }

    @Override
    protected void onStop() {
        mPlayControlBar.onDeactive();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every result, including cancelled ones, before the result code or request
        // code is checked.
        mRefreshCallback.run();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera into temp.jpg
                case 400:
                    // The camera result is read from the fixed temp.jpg path and cropped to 160 by
                    // 160.
                    startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")), 160);
                    break;
                // photo picked from the gallery
                case 200: {
                    if (data != null) {
                        // A gallery result without data is ignored, and no crop starts.
                        startPhotoZoom(data.getData(), 160);
                    }
                }
                    break;
                // cropped photo, upload it
                case 300: {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            // The bitmap is saved as JPEG at quality 100 to abc.jpg, the same path
                            // the upload reads below.
                            FileUtils.write(Environment.getExternalStorageDirectory() + "/abc.jpg", photo, Bitmap.CompressFormat.JPEG, 100);

                            // The progress dialog shown here is closed by hideIndicator in the
                            // finally block, on both success and failure.
                            AppModule.showProgressDialog("正在上传图片");
                            ThreadService.runOnAnyThread(new Runnable() {
                                public void run() {
                                    try {
                                        String url = URL.appendURLParam(UPLOAD_URL);
                                        String filePathFile = Environment.getExternalStorageDirectory() + "/abc.jpg";
                                        Map<String, String> params = new HashMap<String, String>();

                                        byte[] resultByte = HttpUtils_2.uploadForm(params, "upfile", new File(filePathFile), "abc.jpg", url);
                                        // The response bytes are decoded with the platform default
                                        // charset before JSON parsing.
                                        String result = new String(resultByte);

                                        JSONObject jobj = new JSONObject(result);

                                        // A nonzero code toasts the server's msg; 0 refreshes
                                        // account info through AccountQueryer. Network, file or
                                        // JSON errors fall into the catch and show one generic
                                        // failure toast.
                                        if (jobj.getInt("code") != 0) {
                                            AppModule.showToast(jobj.getString("msg"));
                                        } else {
                                            AccountQueryer acq = new AccountQueryer();
                                            acq.getAccountInfo();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AppModule.showToast("上传图片失败");
                                    } finally {
                                        AppModule.hideIndicator();
                                    }
                                }
                            });
                        }
                    }
                }
                    break;
            }
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop of size by size pixels. With return-data the
     * bitmap comes back in the "data" extra, which case 300 reads.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the toolbar back arrow. It is consumed
        // only when the web view went back a page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
