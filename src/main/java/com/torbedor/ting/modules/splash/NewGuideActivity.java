/*
 * Shows the first-run guide once. If the guide flag says it has already been seen, the activity
 * closes at once. Otherwise it marks the guide as seen and uses a NewerFragment as its whole
 * content.
 */
package com.torbedor.ting.modules.splash;

import android.os.Bundle;

import com.torbedor.ting.base.activity.TingActivityBase;
import com.torbedor.ting.modules.guide.GuideConfig;
import com.torbedor.tingreader.R;

public class NewGuideActivity extends TingActivityBase
{
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!GuideConfig.isFirstRunForEnterGuide ())
		{
			finish ();
			return;
		}
		NewerFragment fragment = new NewerFragment (this);
		// The flag is set before the guide is shown, so a crash or early exit still counts as a
		// completed first run.
		GuideConfig.setIsFirstRunForEnterGuide ();
		super.setContentView (fragment);
	}

	@Override
    public void finish ()
    {
		// Empty animations make the close happen without a visible transition.
		setNavigateBackAnimation (R.anim.anim_empty, R.anim.anim_empty);
        super.finish ();
    }
}
