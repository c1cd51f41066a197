/*
 * A single web page activity that calls AccountHandler.tryFixAccount on destroy, before the base
 * class teardown.
 */
package com.torbedor.ting.modules.online;

import com.torbedor.iReader.account.AccountHandler;

public class OnlineUserActivity extends OnlineSingleActivity {

    @Override
    protected void onDestroy() {
        AccountHandler.tryFixAccount();
        super.onDestroy();
    }
}
