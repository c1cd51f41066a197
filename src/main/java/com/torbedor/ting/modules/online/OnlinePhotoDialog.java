package com.torbedor.ting.modules.online;

import android.content.Context;
import android.view.View;

import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.tingreader.R;

public class OnlinePhotoDialog extends TingDialog {

    public OnlinePhotoDialog(Context context, final View.OnClickListener listener1, final View.OnClickListener listener2) {
        super(context);
        setContentView(R.layout.online_photo_view);
        this.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener1.onClick(v);
                dismiss();
            }
        });

        this.findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener2.onClick(v);
                dismiss();
            }
        });
    }

}
