/*
 * Shows the newcomer guide only once: if GuideState says not to show it, the activity finishes;
 * otherwise the guide is marked shown and displayed.
 */
package com.torbedor.ting.modules.guide;

import android.os.Bundle;

import com.torbedor.ting.base.TingActivityBase;

public class NewGuideActivity extends TingActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!GuideState.shouldShow()) {
            finish();
        }
        else {
            NewerFragment fragment = new NewerFragment(this);
            GuideState.markShown();
            super.setContentView(fragment);
        }
    }

}
