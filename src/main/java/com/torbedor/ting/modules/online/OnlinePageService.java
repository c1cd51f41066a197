package com.torbedor.ting.modules.online;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OnlinePageService {
    private static OnlinePageService mInstance = new OnlinePageService();
    /**
     * A copy-on-write set ignores duplicate callbacks. notifyRefresh iterates over a snapshot, so
     * a callback may unregister itself while it runs.
     */
    private Set<Runnable> mRefreshCallbacks = new CopyOnWriteArraySet<Runnable>();

    private OnlinePageService(){}

    public static OnlinePageService getInstance() {
        return mInstance;
    }

    public void registerRefreshObserver(Runnable runnable) {
        mRefreshCallbacks.add(runnable);
    }

    public void unregisterRefreshObserver(Runnable runnable){
        mRefreshCallbacks.remove(runnable);
    }

    /**
     * Every callback runs synchronously on the caller's thread, in set order.
     */
    public void notifyRefresh() {
        for(Runnable run : mRefreshCallbacks) {
            if(run != null) {
                run.run();
            }
        }
    }
}
