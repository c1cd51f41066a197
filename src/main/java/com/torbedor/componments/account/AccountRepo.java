/*
 * Keeps a process-wide static registry of account-change handlers and calls each one with the
 * change type when notifyAccountChanged runs.
 */
package com.torbedor.componments.account;

import com.seldato.util.Action;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountRepo {
    /**
     * CopyOnWriteArraySet ignores a handler that is already present, and each notification
     * iterates over a snapshot, so adding or removing a handler during notification does not
     * affect the current pass.
     */
    private static Set<Action<EnumAccountChanged>> handlers = new CopyOnWriteArraySet<>();

    public static void addAccountChangedHandler(Action<EnumAccountChanged> handler)
    {
        handlers.add(handler);
    }
    public static void removeAccountChangedHandler(Action<EnumAccountChanged> handler){
        handlers.remove(handler);
    }

    public static void notifyAccountChanged(EnumAccountChanged changeType){
        for (Action<EnumAccountChanged> handler : handlers) {
            handler.execute(changeType);
        }
    }
}
