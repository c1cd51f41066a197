/*
 * Dialog with one switch that turns automatic purchase on or off for the last played book, storing
 * the choice as a web setting. The key is rebuilt from that book on every show and every tap, so
 * the dialog follows whichever book was last played.
 */
package com.torbedor.ting.modules.playlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.webview.TingWebSetting;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.MediaService;
import com.torbedor.tingreader.R;

public class PlaylistAutoBuyView extends TingDialog {

    private ImageView mAutoBuy;

    public PlaylistAutoBuyView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.playlist_autobuy_view);

        mAutoBuy = (ImageView) findViewById(R.id.ivSwitchToggleButton);
        mAutoBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A stored "1" means on, and any other value, including none, means off. The tap
                // flips the value, updates the switch image and saves the new value.
                String key = getKey();
                String value = TingWebSetting.getValue(key);

                value = ("1".equals(value)) ? "0" : "1";

                if ("1".equals(value)) {
                    mAutoBuy.setImageResource(R.drawable.switch_on_2);
                } else {
                    mAutoBuy.setImageResource(R.drawable.switch_off_2);
                }

                TingWebSetting.setValue(key, value);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The image is synced to the stored value before showing, because the switch may still
        // display a previous book's state.
        String key = getKey();
        String value = TingWebSetting.getValue(key);

        if ("1".equals(value)) {
            mAutoBuy.setImageResource(R.drawable.switch_on_2);
        } else {
            mAutoBuy.setImageResource(R.drawable.switch_off_2);
        }

        super.show();
    }

    public String getKey() {
        Book b = MediaService.getInstance().getLastPlayBook();
        // A book with id 42 gives the key autobuy_42.
        String key = "autobuy_" + b.getBookId();
        return key;
    }

}
