/*
 * Android service that hosts player playback. A local binder hands the instance to in-process
 * clients. Each start forwards its intent to MediaControlReceiver and registers the service in
 * AppModule.tingServiceHost if that is empty. Callers switch the foreground notification on and
 * off, and dispose ends the service.
 */
package com.torbedor.ting.modules;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.modules.media.MediaControlReceiver;

public class TingServiceHost extends Service {

    /**
     * Returns the service instance itself, so it only works for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public TingServiceHost getService() {
            return TingServiceHost.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void makeForeground(int notificationId, Notification notify) {
        startForeground(notificationId, notify);
    }

    public void disableForeground() {
        disableForeground(true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogRoot.debug("tr", "ting player service started");
        if (AppModule.tingServiceHost == null) {
            AppModule.tingServiceHost = TingServiceHost.this;
        }

        MediaControlReceiver.internalOnReceive(this, intent);
    }

    public void disableForeground(boolean removeNotify) {
        // A true argument also removes the notification.
        stopForeground(removeNotify);
    }

    public void dispose() {
        // Leaves the foreground state and removes its notification before stopping the service.
        disableForeground(true);
        stopService(new Intent(this, TingServiceHost.class));
        stopSelf();
    }
}
