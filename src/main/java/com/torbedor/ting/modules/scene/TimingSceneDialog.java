/*
 * A dialog offering a timed stop. OK dismisses it and opens the playlist timed-stop picker, Cancel
 * cancels it, and the checkbox stores an opt-out flag. The flag lives in a static TingSetting
 * created when the class first loads, so neverShow() can read it without any dialog instance.
 */
package com.torbedor.ting.modules.scene;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingSetting;
import com.torbedor.ting.controls.dialog.TingDialog;
import com.torbedor.ting.modules.playlist.PlayListTimingStops;
import com.torbedor.tingreader.R;

public class TimingSceneDialog extends TingDialog{

    private View mOk;
    private View mCancel;
    private CheckBox mCheckBox;
    /**
     * The same string serves as the setting store's name and as the key inside it.
     */
    private final static String NEVER_TO_TIP = "tingscenedialog_never_to_tip";

    /**
     * Built at class load, so the application context must already be available from AppModule.
     */
    private static TingSetting mSetting = new TingSetting(AppModule.getAppContext(), NEVER_TO_TIP);

    public TimingSceneDialog(Context context) {
        super(context);
        initViews();
        initListeners();
    }

    private void initViews() {
        // Only the two buttons or the back key can close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.ctl_timing_dialog);
        mCheckBox=(CheckBox)this.findViewById(R.id.checkBox1);
        mOk = this.findViewById(R.id.btnOk);
        mCancel = this.findViewById(R.id.btnCancel);
    }

    private void initListeners() {
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each click stores the current checked state, so unchecking clears the opt-out
                // again.
                boolean b =mCheckBox.isChecked();
                mSetting.setBoolean(NEVER_TO_TIP, b);
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then opens the picker with this dialog's context.
                dismiss();
                PlayListTimingStops timingStops = new PlayListTimingStops(getContext());
                timingStops.show();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * 是否以后不显示
     */
    public static boolean neverShow() {

        // Defaults to false, so the prompt is allowed until the checkbox has been ticked.
        return mSetting.getBoolean(NEVER_TO_TIP, false);
    }
}
