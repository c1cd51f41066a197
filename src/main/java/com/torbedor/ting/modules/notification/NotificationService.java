/*
 * Entry point that creates a new notice object on each call, for book updates and for play errors;
 * getInstance creates a shared instance on first use.
 */
package com.torbedor.ting.modules.notification;

public class NotificationService {

    private static volatile NotificationService Instance;

    public static NotificationService getInstance() {
        if (Instance == null) {
            synchronized (NotificationService.class) {
                Instance = new NotificationService();
            }
        }
        return Instance;
    }

    public void showBookUpdate(String title, String content) {
        NotificationBookUpdate notify = new NotificationBookUpdate();
        notify.show(title, content);
    }

    /**
     * Static, so AuthorizedTips can call it without fetching the instance that showBookUpdate
     * needs.
     */
    public static void showPlayError(String content, String message) {
        NotificationPlayStateError notify = new NotificationPlayStateError();
        notify.show(content, message);
    }

}
