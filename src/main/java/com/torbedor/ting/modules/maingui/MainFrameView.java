/*
 * Root layout of the main screen: a drag-open side menu over a pager whose page 0 is the shelf and
 * page 1 the store. After inflation it links the play control bar to the pager, shows a first-run
 * shelf guide, shows the push dialog when the side menu closes and clears the toolbar red dot from
 * the menu. Keys go first to the side menu, then to the pager; onStart, onStop and onDestroy pass
 * the host's lifecycle to the play bar and subviews.
 */
package com.torbedor.ting.modules.maingui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.controls.PlayControlBar;
import com.torbedor.ting.controls.slidemenu.DragLayout;
import com.torbedor.ting.controls.slidemenu.Status;
import com.torbedor.ting.modules.guide.GuideConfig;
import com.torbedor.ting.modules.push.PushManager;
import com.torbedor.ting.modules.slidemenu.SlideMenuView;
import com.torbedor.tingreader.R;

public class MainFrameView extends RelativeLayout {
	private DragLayout mDragLayout;
	private SlideMenuView mSlideMenuView;
	private ViewPagerFrame mViewPagerFrame;
	private ViewStub mShelfViewStub;
	private RelativeLayout mShelfViewsGuide;

	public MainFrameView(Context context) {
		super(context);
	}

	public MainFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs after the XML children exist, so the lookups succeed; initListeners
		// needs mShelfViewsGuide already decided by initViews.
		initViews();
		initListeners();
	}

	private void initViews() {
		mDragLayout = (DragLayout) findViewById(R.id.dragLayout);
		mSlideMenuView = (SlideMenuView) findViewById(R.id.slidemenu_view);
		mViewPagerFrame = (ViewPagerFrame) findViewById(R.id.viewPagerFrame);
		PlayControlBar controlBar = (PlayControlBar) findViewById(R.id.playControlBar);
		mViewPagerFrame.setPlayControlBar(controlBar);

		mShelfViewStub = (ViewStub) findViewById(R.id.shelfViewsGuide);
		// The guide stub is inflated only on the first run; otherwise mShelfViewsGuide stays null
		// and no guide listener is set.
		if (GuideConfig.isFirstRunForShelfGuide()) {
			mShelfViewsGuide = (RelativeLayout) mShelfViewStub.inflate();
		}
	}

	private void initListeners() {
		if (mShelfViewsGuide != null) {
			mShelfViewsGuide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records that the guide was seen before hiding it, so later launches skip
					// inflating it.
					GuideConfig.setIsFirstRunForShelfGuide();
					mShelfViewsGuide.setVisibility(View.GONE);
				}
			});
		}

		mDragLayout.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
			}

			@Override
			public void onDrag(float percent) {
			}

			@Override
			public void onClose() {
				try {
					// A failure while showing the push dialog is logged and does not break the
					// drag callback.
					PushManager.showDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mSlideMenuView.setRedCircleClickListener(new SlideMenuView.RedCircleClickListener() {
			@Override
			public void onClick() {
				mViewPagerFrame.getHeadToolBar().hideRedCircle();
			}
		});
	}

	public void goToShelf() {
		mDragLayout.close(false);
		mViewPagerFrame.setCurrentItem(0);
	}

	public void goToBookStore() {
		mDragLayout.close();
		mViewPagerFrame.setCurrentItem(1);
	}

	public ViewPagerFrame getViewPagerFrame() {
		return mViewPagerFrame;
	}

	public boolean isBookShelf() {
		// True only on page 0 with the side menu in the Close status; any other status counts as
		// not on the shelf.
		return mViewPagerFrame.getCurrentItem() == 0 && mDragLayout.getStatus() == Status.Close;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		try {
			handled = onKeyDownUnSafe(keyCode, event);
		} catch (Exception ex) {
			LogRoot.error("tr", ex);
			// A failing handler is logged and the key is still counted as handled, so the event
			// does not fall through.
			handled = true;
		}
		return handled;
	}

	private boolean onKeyDownUnSafe(int keyCode, KeyEvent event) {
		// While the shelf is in edit mode the menu key skips the side menu and falls through to
		// the pager below.
		if (keyCode == KeyEvent.KEYCODE_MENU && !mViewPagerFrame.isShelfEdit()) {
			//只在main页面使用menu作为打开侧边栏的方式
			if (mDragLayout.getStatus() != Status.Close) {
				mDragLayout.close();
			} else {
				mDragLayout.open();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mDragLayout.getStatus() != Status.Close) {
			//如果不是关闭状态则关闭
			mDragLayout.close();
			return true;
		} else {
			if (mViewPagerFrame.onKeyDown(keyCode, event)) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	public void onStart() {
		PlayControlBar controlBar = mViewPagerFrame.getPlayControlBar();
		controlBar.onActive();
	}

	public void onStop() {
		PlayControlBar controlBar = mViewPagerFrame.getPlayControlBar();
		controlBar.onDeactive();
	}

	/**
	 * Called from the host's onDestroy, so the menu and the shelf stop listening to the shared
	 * services they registered with.
	 */
	public void onDestroy() {
		mSlideMenuView.onDestroy();
		mViewPagerFrame.getShelfViewsFrame().onDestroy();
	}
}
