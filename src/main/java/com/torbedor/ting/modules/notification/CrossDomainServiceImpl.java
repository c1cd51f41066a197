/*
 * Receives broadcasts and acts on their action. A shelf update makes ShelfManager notify listeners
 * that the shelf changed. A chapter update shows a notification built from the intent's title and
 * content extras. Any other action, or none at all, is ignored.
 */
package com.torbedor.ting.modules.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.ting.base.log.TingLog;
import com.torbedor.ting.modules.ShelfManager;

public class CrossDomainServiceImpl extends BroadcastReceiver
{

    public CrossDomainServiceImpl()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Calling equals on the constant means a null action matches nothing and falls through
        // both branches.
        if (Actions.shelfUpdateAction.equals(action))
        {
            ShelfManager.getInstance().notifyShelfChanged();
        } else if (Actions.bookChaptersUpdateAction.equals(action))
        {
            TingLog.debug("tr", "CrossDomainServiceBridge..." + context.getApplicationInfo().packageName);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            NotificationHelper.getInstance().showChapterUpdate(title, content);
        }
    }

    public static class Actions
    {

        public static String shelfUpdateAction = "com.torbedor.tingreader.cdsa.notify_shelf_update";
        public static String bookChaptersUpdateAction = "com.torbedor.tingreader.cdsa.notify_update_bookchapters";

        public Actions()
        {
        }
    }
}
