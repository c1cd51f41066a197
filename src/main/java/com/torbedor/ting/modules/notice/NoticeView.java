/*
 * Builds a message box that the user cannot close by touching outside it. The box shows either a
 * plain text notice or a prompt whose OK button opens a web address. The constructor sets the
 * dismiss rule first and then lets bindData pick the layout from the type flag.
 */
package com.torbedor.ting.modules.notice;

import android.content.Context;
import android.view.View;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.controls.dialog.TingMessageBox;

public class NoticeView extends TingMessageBox {
    public static final int SHOW_DIALOG = 0;
    public static final int SHOW_WEBPAGE = 1;

    public NoticeView(Context context, String menuContent, String message, int type) {
        super(context);
        setCanceledOnTouchOutside(false);

        bindData(menuContent, message, type);
    }

    /**
     * Only SHOW_WEBPAGE gives the web prompt, and in that case message holds the address rather
     * than text; any other type value, unknown ones included, falls back to the text notice with a
     * single OK button.
     */
    private void bindData(String menuContent, String message, int type) {
        if (SHOW_WEBPAGE == type) {
            this.setTitle("听书小广播");
            this.setContent(menuContent);
            this.configYesButton("去看看");

            final String url = message;
            this.setOnOkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 跳转H5
                    AppModule.navigateToActivity(url);
                }
            });
        } else {
            // 显示文字通告
            this.setTitle(menuContent);
            this.setContent(message);
            this.configOneOk();
        }
    }

}
