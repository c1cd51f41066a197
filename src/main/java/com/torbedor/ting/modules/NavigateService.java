/*
 * Static registry of open activities that can all be finished at once, plus builders for the
 * player screen and the store screen.
 */
package com.torbedor.ting.modules;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.activity.AnimationActivity;
import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.play.PlayFrameActivity;

import java.util.HashSet;
import java.util.Set;

public class NavigateService {

    /**
     * Set semantics ignore a second add of the same activity.
     */
    private static Set<TingActivityBase> activities = new HashSet<TingActivityBase>();

    public static void addActivity(TingActivityBase act) {
        activities.add(act);
    }

    public static void removeActivity(TingActivityBase act) {
        activities.remove(act);
    }

    /**
     * Each registered activity is finished, then the set is emptied.
     */
    public static void destroyAllActivies() {
        for (Activity act : activities) {
            act.finish();
        }
        activities.clear();
    }

    public static void navigateToPlay(String bookId, int from) {
        Intent playIntent = new Intent(AppModule.getCurrentActivity(), PlayFrameActivity.class);
        // CLEAR_TOP lets a player activity already in the task come to the top with the activities
        // above it removed. The book id and source go along as extras.
        playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        playIntent.putExtra("book_id", bookId);
        playIntent.putExtra("from", from);
        AppModule.navigateToActivity(playIntent);
    }

    public static void navgateToBookStore() {
        Intent intent = new Intent(AppModule.getCurrentActivity(), MainFaceActivity.class);
        intent.putExtra("intent_useage", "go_to_bookstore");
        // The main screen is opened with a usage extra and the NAV_ANIM3 animation.
        AppModule.navigateToActivity(intent, AnimationActivity.NAV_ANIM3);
    }
}
