/*
 * Collects shared integers and strings: request codes for activity results, notification IDs,
 * broadcast action names for notification and widget controls, and extra keys for widget data. The
 * action names start with the package name, which is read from AppModule.getContext() when the
 * class is first initialized, so a context must be set before any of them is touched. Because they
 * are computed at runtime, they are not compile-time constants and are not inlined into callers.
 */
package com.torbedor.ting.base;

public class CONSTANTS {
    /**
     * Each code is distinct, so a result handler can tell which request returned.
     */
    public static class ActivityRequestCode {
        public final static int USER_LOGIN = 100;
        public final static int PHOTO_REQUEST_GALLERY = 200;
        public final static int PHOTO_REQUEST_CUT = 300;
        public final static int PHOTO_REQUEST_CAMERA = 400;
        public final static int SINA_WEIBO_AUTH = 32973;
    }
    
    /**
     * Posting a notification with an ID already shown replaces it, so each kind of notification
     * keeps one slot.
     */
    public static class NotificatoinId {
        public final static int DOWNLOAD = 1;
        public final static int UPDATE_BOOKS = 2;
        public final static int BROADCAST = 3;
        public final static int UPDATE_APK = 4;
        public final static int PLAY_ERROR = 5;
        public final static int NOTIFY_PLAY  = 999;
    }
    
    public static final String Widget_ACTION_OPEN_BOOK = "openshelfmedia";
    /**
     * 广播Action名字
     */
    public static final String PACKAGE_NAME = AppModule.getContext().getPackageName();
    /**
     * For a package named com.example.app this becomes com.example.app.contracts.play.
     */
    public static final String Notification_Play_Action = PACKAGE_NAME + ".contracts.play";
    public static final String Notification_Pause_Action = PACKAGE_NAME + ".contracts.pause";
    public static final String Notification_Forward_Action = PACKAGE_NAME + ".contracts.forward";
    public static final String Notification_Backward_Action = PACKAGE_NAME + ".contracts.backward";
    public static final String Notification_Previous_Action = PACKAGE_NAME + ".contracts.previous";
    public static final String Notification_Next_Action = PACKAGE_NAME + ".contracts.next";
    public static final String Notification_StopAndDismiss = PACKAGE_NAME + ".contracts.stopanddismiss";
    
    // 窗口小部件的action
    public static final String Widget_Initialize_REQUEST = PACKAGE_NAME + ".contracts.widgetinireq";
    public static final String Widget_PlayOrPause_Action = PACKAGE_NAME + ".contracts.playorpause";
    /**
     * The .weight suffix keeps the widget's next and previous actions distinct from the
     * notification ones: <package>.contracts.next.weight versus <package>.contracts.next.
     */
    public static final String Widget_Next_Action = PACKAGE_NAME + ".contracts.next.weight";
    public static final String Widget_Previous_Action = PACKAGE_NAME + ".contracts.previous.weight";
    public static final String Widget_UPDATE = PACKAGE_NAME + ".contracts.update";
    
    // 窗口小部件填充的数据id
    public static final String Widget_DATAFILL_MEDIA_ID="Widget_DATAFILL_MEDIA_ID";
    
    // 窗口小部件填充的数据是否属于在线类型
    public static final String Widget_DATAFILL_MEDIA_ISFROMONLINE="Widget_DATAFILL_MEDIA_ISFROMONLINE";
    
    // 窗口小部件填充的数据状态
    public static final String Widget_DATAFILL_MEDIA_STATUS="Widget_DATAFILL_MEDIA_STATUS";
    
    // 窗口小部件填充的数据title
    public static final String Widget_DATAFILL_MEDIA_TITLE="Widget_DATAFILL_MEDIA_TITLE";
    
    // 窗口小部件填充的数据cover URL
    public static final String Widget_DATAFILL_MEDIA_COVER_URL="Widget_DATAFILL_MEDIA_COVER_URL";
    
    // 窗口小部件填充的缓冲百分比
    public static final String Widget_DATAFILL_MEDIA_BUFFER_PERCENT="Widget_DATAFILL_MEDIA_BUFFER_PERCENT";

   // 窗口小部件填充的播放位置
    public static final String Widget_DATAFILL_MEDIA_POSITION="Widget_DATAFILL_MEDIA_POSITION";
    
   // 窗口小部件填充的总时长
    public static final String Widget_DATAFILL_MEDIA_DUTATION="Widget_DATAFILL_MEDIA_DUTATION";

    /**
     * Plain literals, unlike the action names, so they can be used before any context is set.
     */
    public static final String GO_TO_BOOKSHELF = "go_to_bookshelf";
    public static final String GO_TO_BOOKSTORE = "go_to_bookstore";
}
