/*
 * Switches two hardware listeners on and off through static state: a receiver registered at
 * runtime for headset plug broadcasts, and a media button receiver handed to AudioManager by
 * component name. Each enable method builds its object lazily. Each disable method unregisters the
 * object and nulls the field, so the next enable starts fresh.
 */
package com.torbedor.ting.modules.media.extra;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.BootStrap;

public class ExtraController {

    private static HeadSetPlugReceiver headSetReceiver;

    public static void enableHeadSetPlug() {
        if (headSetReceiver == null) {
            headSetReceiver = new HeadSetPlugReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // Registered on the application context, so the receiver stays active beyond any single
        // screen until disableHeadSetPlug removes it.
        AppModule.getAppContext().registerReceiver(headSetReceiver, filter);
    }

    public static void disableHeadSetPlug() {
        if (headSetReceiver != null) {
            BootStrap
                    .secureUnregisterReceiver(AppModule.getAppContext(), headSetReceiver);
            headSetReceiver = null;
        }
    }

    // wire control
    private static ComponentName mComponentName;

    public static void enableWireControl() {
        Context ctx = AppModule.getAppContext();
        AudioManager mAudioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        if (mComponentName == null) {
            // Names MediaButtonsReceiver in this package, which the system then sends media key
            // intents to.
            mComponentName = new ComponentName(ctx.getPackageName(),
                    MediaButtonsReceiver.class.getName());
        }
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    public static void disableWireControl() {
        if (mComponentName != null) {
            AudioManager mAudioManager = (AudioManager) AppModule.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
            mComponentName = null;
        }
    }
}
