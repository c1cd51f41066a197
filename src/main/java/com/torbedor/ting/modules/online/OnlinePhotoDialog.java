/*
 * A dialog with a camera button and a gallery button. Each button forwards its click to the
 * matching listener given to the constructor, then dismisses the dialog.
 */
package com.torbedor.ting.modules.online;

import android.content.Context;
import android.view.View;

import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.tingreader.R;

public class OnlinePhotoDialog extends TingDialog {

    public OnlinePhotoDialog(Context context, final View.OnClickListener onCameraClick, final View.OnClickListener onGalleryClick) {
        super(context);
        setContentView(R.layout.online_photo_view);
        this.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. Both listeners must be non-null, or the click
                // throws.
                onCameraClick.onClick(v);
                dismiss();
            }
        });

        this.findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGalleryClick.onClick(v);
                dismiss();
            }
        });
    }

}
