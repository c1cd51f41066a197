/*
 * Parses a JSON string shaped as {"action": ..., "data": {...}} and dispatches on the action name,
 * compared case-insensitively. Each recognized action notifies a service singleton, starts an
 * activity or posts UI work, and unknown actions do nothing. Parse errors, missing required keys
 * and exceptions thrown synchronously by a handler are caught and only printed, so the caller
 * never sees a failure.
 */
package com.torbedor.ting.base.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.torbedor.componments.account.TingUpdateAccount;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.CONSTANTS;
import com.torbedor.ting.base.activity.AnimationActivity;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.ThreadService;
import com.torbedor.ting.modules.online.OnlinePhotoDialog;
import com.torbedor.ting.modules.online.OnlineSingleActivity;
import com.torbedor.ting.modules.online.OnlineTabsActivity;
import com.torbedor.ting.modules.online.OnlineUserActivity;
import com.torbedor.ting.modules.pay.OrderService;
import com.torbedor.ting.modules.pay.RechargeService;
import com.torbedor.ting.modules.search.SearchListActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class JavaScriptCommand {

    public void parse(String command) {
        try {
            JSONObject json = new JSONObject(command);
            // "data" is read before "action", so a command without a data object fails even for
            // actions that would not use it.
            JSONObject data = json.getJSONObject("data");
            String action = json.getString("action");
            if ("payResult".equalsIgnoreCase(action)) {
                payResult(data.getBoolean("success"), data.getString("msg"));
            } else if ("rechargeResult".equalsIgnoreCase(action)) {
                rechargeResult(data.getBoolean("success"), data.getString("msg"));
            } else if ("goBackUserCenter".equalsIgnoreCase(action)) {
                gobackUserCenter();
            } else if ("openTabs".equalsIgnoreCase(action)) {
                String title = data.getString("title");
                // The tabs array is passed on as JSON text, not parsed here.
                String tabs = data.getJSONArray("tabs").toString();
                // optInt gives 0 when "index" is absent.
                int index = data.optInt("index");
                openTabs(title, tabs, index);
            } else if ("addBookShelf".equalsIgnoreCase(action)) {
                String bookId = data.getString("bookId");
                // Prompting stays on unless the page sends isPrompt false.
                boolean isPrompt = data.optBoolean("isPrompt", true);
                BookDataService.getInstance().insertAsync(bookId, isPrompt);
            } else if ("updateAccount".equalsIgnoreCase(action)) {
                ThreadService.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TingUpdateAccount update = new TingUpdateAccount();
                        update.update();
                    }
                });

            } else if ("uploadPhoto".equalsIgnoreCase(action)) {
                // Written to a static field on OnlineSingleActivity before the dialog is posted,
                // so it is already set when either picker starts.
                OnlineSingleActivity.UPLOAD_URL = data.getString("uploadUrl");
                ThreadService.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // The first listener starts camera capture writing to temp.jpg under the external
                // storage root; the second opens the gallery picker for any image type. Each uses
                // its own request code so the results can be told apart.
                OnlinePhotoDialog photoDialog = new OnlinePhotoDialog(AppModule.getCurrentActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")));
                        AppModule.startActivityForResult(imageCaptureIntent, CONSTANTS.ActivityRequestCode.PHOTO_REQUEST_CAMERA);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_PICK, null);
                        i.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        AppModule.startActivityForResult(i, CONSTANTS.ActivityRequestCode.PHOTO_REQUEST_GALLERY);
                    }
                });
                photoDialog.show();
                    }
                });
            } else if ("loadMoreLocalBook".equalsIgnoreCase(action)) {
                // If decoding fails the keyword stays empty. A missing "keyword" key throws
                // JSONException, which the outer catch handles, so no search list opens.
                String keyword = "";
                try {
                    keyword = URLDecoder.decode(data.getString("keyword"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(AppModule.getCurrentActivity(), SearchListActivity.class);
                intent.putExtra("keyword", keyword);
                AppModule.navigateToActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gobackUserCenter() {
        Intent intent = new Intent(AppModule.getCurrentActivity(), OnlineUserActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing user-center activity in the task to the top
        // instead of stacking a new one; the navigation uses the empty animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", "http://audiobooks.example/app/app.php?ca=User.Index");
        AppModule.navigateToActivity(intent, AnimationActivity.NAV_ANIM_EMPTY);
    }

    /**
     * The message is shown whether or not payment succeeded; only success notifies OrderService.
     */
    public void payResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            OrderService.getInstance().notifyPaySuccess();
        }
        AppModule.showToast(msg);

    }

    public void openTabs(String title, String tabs, int index) {
        Intent intent = new Intent(AppModule.getCurrentActivity(), OnlineTabsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("tabs", tabs);
        intent.putExtra("index", index);
        AppModule.startActivityForResult(intent, 0);
    }

    /**
     * Unlike payResult, no toast is shown here.
     */
    public void rechargeResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            RechargeService.getInstance().notifyAssetsChanged();
        }

    }
}
