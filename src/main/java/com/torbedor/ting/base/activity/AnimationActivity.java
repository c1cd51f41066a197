/*
 * Chooses window transition animations from an integer "anim_mode" extra and applies them around
 * navigation. Starting another activity reads the mode from the outgoing intent, stores a forward
 * pair, and applies it right after the start call. The launched activity reads the same mode from
 * its own launching intent in onCreate and stores a back pair, which finish applies. For example,
 * mode 2 brings the new screen in with playlist_bottom_to_center, and finishing that screen later
 * sends it out with playlist_center_to_bottom.
 */
package com.torbedor.ting.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.tingreader.R;

public class AnimationActivity extends Activity {

    /**
     * Animation resource ids for the next forward and back transitions; while either id of a pair
     * is zero, that transition is not overridden.
     */
    private int windowSlideInAni;
    private int windowSlideOutAni;
    private int windowSlideBackInAni;
    private int windowSlideBackOutAni;
    
    /**
     * Values for the "anim_mode" extra; any other value leaves the forward pair unchanged and gets
     * the default back pair.
     */
    public static final int NAV_ANIM_EMPTY = 0;
    public static final int NAV_ANIM_DEFAULT = 1;
    public static final int NAV_ANIM_PLAYLIST = 2;
    public static final int NAV_ANIM3 = 3;
    public static final int NAV_ANIM4 = 4;
    public static final int NAV_ANIM5 = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NAV_ANIM_EMPTY, the default here, selects the same back pair as unknown modes.
        int navMode = getIntent().getIntExtra("anim_mode", NAV_ANIM_EMPTY);
        setNavigateBackAnimation(navMode);
    }

    @Override
    public void startActivity(Intent intent) {
        int navMode = intent.getIntExtra("anim_mode", NAV_ANIM_EMPTY);
        // The pair is stored before super so it is ready for the call just after it;
        // overridePendingTransition only affects the transition when called immediately after
        // starting or finishing an activity.
        setNavigateAnimation(navMode);        
        super.startActivity(intent);
        tryNavigateDefaultTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        int navMode = intent.getIntExtra("anim_mode", NAV_ANIM_EMPTY);
        setNavigateAnimation(navMode);
        super.startActivityForResult(intent, requestCode);
        tryNavigateDefaultTransition();
    }

    @Override
    public void finish() {
        super.finish();
        tryNavigateBackDefaultTransition();
    }

    /**
     * Only delegates; unlike finish, it applies no back transition.
     */
    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }
    
    /**
     * There is no else branch, so a mode outside 0 to 5 keeps whatever pair an earlier call
     * stored.
     */
    public void setNavigateAnimation(int navMode){
        if (navMode == NAV_ANIM_DEFAULT) {
            setNavigateAnimation(R.anim.slide_in_translate, R.anim.slide_out_scale);
        } else if (navMode == NAV_ANIM_PLAYLIST) {
            setNavigateAnimation(R.anim.playlist_bottom_to_center, R.anim.slide_out_scale_longer);
        } else if (navMode == NAV_ANIM_EMPTY) {
            setNavigateAnimation(R.anim.anim_empty, R.anim.anim_empty);
        } else if (navMode == NAV_ANIM3) {
            setNavigateAnimation(R.anim.slide_back_in_scale_longer, R.anim.playlist_center_to_bottom);
        } else if (navMode == NAV_ANIM4) {
            setNavigateAnimation(R.anim.slide_in_alpha, R.anim.alpha_from_1_to_1);
        } else if (navMode == NAV_ANIM5) {
            setNavigateAnimation(R.anim.scale_from_0_to_1, R.anim.alpha_from_1_to_1);
        }
    }

    /**
     * Mode 3 selects anim_empty for both sides, a real resource id and so nonzero, so the back
     * transition is still overridden rather than skipped.
     */
    public void setNavigateBackAnimation(int navMode){
        if (navMode == NAV_ANIM_PLAYLIST) {
            setNavigateBackAnimation(R.anim.slide_back_in_scale_longer, R.anim.playlist_center_to_bottom);
        } else if (navMode == NAV_ANIM_EMPTY) {
            setNavigateBackAnimation(R.anim.slide_back_in_scale, R.anim.slide_back_out_translate);
        } else if (navMode == NAV_ANIM3) {
            setNavigateBackAnimation(R.anim.anim_empty, R.anim.anim_empty);
        } else if (navMode == NAV_ANIM4) {
            setNavigateBackAnimation(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
        } else {
            setNavigateBackAnimation(R.anim.slide_back_in_scale, R.anim.slide_back_out_translate);
        }
    }
    
    public void setNavigateAnimation(int slideInAni, int slideOutAni) {
        this.windowSlideInAni = slideInAni;
        this.windowSlideOutAni = slideOutAni;
    }

    public void setNavigateBackAnimation(int slideInAni, int slideOutAni) {
        this.windowSlideBackInAni = slideInAni;
        this.windowSlideBackOutAni = slideOutAni;
    }

    private void tryNavigateDefaultTransition() {
        if (windowSlideInAni != 0 && windowSlideOutAni != 0) {
            overridePendingTransition(windowSlideInAni, windowSlideOutAni);
        }
    }

    private void tryNavigateBackDefaultTransition() {
        if (windowSlideBackInAni != 0 && windowSlideBackOutAni != 0) {
            overridePendingTransition(windowSlideBackInAni, windowSlideBackOutAni);
        }
    }
    
}
