/*
 * Shows a horizontally scrolling row of channel tabs with a cursor bar that slides under the
 * selected tab. setTabs must run first, because it sizes every tab and the cursor from one shared
 * itemWidth and fills contentView. Selecting a tab animates the cursor from its last remembered x
 * position, scrolls a partly visible tab further, and marks only that tab as selected. Tab clicks
 * go to TabClickListener objects that are given this header, and the selection listener is kept in
 * a package-visible field.
 */
package com.torbedor.ting.modules.online;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.ting.base.ScreenUtils;
import com.torbedor.ting.base.log.Logger;
import com.torbedor.ting.controls.TabInfo;
import com.torbedor.ting.controls.TabItemView;
import com.torbedor.tingreader.R;

import java.util.List;

/**
 * 在线频道标签栏视图
 * 
 */
public class TabHeader extends RelativeLayout {

	private HorizontalScrollView scrollView;
	ViewGroup contentView;

	/**
	 * Index of the last tab passed to scrollToTab; it decides the direction of the next scroll.
	 */
	private int currentIndex;

	TabHeader.OnTabSelectedListener tabListener;

	private View cursorView;
	private TranslateAnimation cursorAnimation;
	/**
	 * Cursor x offset where the last animation ended; the next animation starts from here.
	 */
	private float cursorX;
	private int itemWidth;

	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.online_views_header, this);
		cursorView = view.findViewById(R.id.cursor);
		contentView = (ViewGroup) view.findViewById(R.id.contentView);
		scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
	}

	/**
	 * 填充标签
	 * 
	 * @param tabs
	 */
	public void setTabs(List<TabInfo> tabs) {
		// Tabs default to 70dp but stretch when together they would not fill the screen. For
		// example, at density 3 a tab is 210px; with 4 tabs on a 1080px screen, 4 x 210 = 840 <
		// 1080, so each tab gets 270px. An empty list keeps 70dp and adds no tabs.
		itemWidth = DisplayUtil.dipToPixel(getContext(), 70);
		if (!tabs.isEmpty() && ScreenUtils.getScreenWidth() > (itemWidth * tabs.size())) {
			itemWidth = ScreenUtils.getScreenWidth() / tabs.size();
		}
		RelativeLayout.LayoutParams cursorLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The cursor covers the middle 80% of one tab, inset 10% from the left; with 270px tabs it
		// is 216px wide with a 27px margin.
		cursorLayout.width = (int) (itemWidth * 0.8);
		cursorLayout.leftMargin = (int) (itemWidth * 0.1);
		cursorView.setLayoutParams(cursorLayout);
		contentView.removeAllViews();
		TabItemView itemView;
		for (TabInfo tab : tabs) {
			itemView = new TabItemView(getContext());
			itemView.bind(tab);
			LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.width = itemWidth;
			contentView.addView(itemView, itemLayout);
			itemView.setOnClickListener(new TabClickListener(this));
		}
	}

	/**
	 * 选择一个标签
	 * 
	 * @param selectedIndex 索引
	 */
	public void selectTab(int selectedIndex) {
		moveCursor(selectedIndex, true);
	}

	/**
	 * 移动游标
	 * 
	 * @param toPosition
	 */
	public void moveCursor(int toPosition, boolean anim) {
		// Before layout the tab width is still 0, so itemWidth is used instead. All tabs share one
		// width, so the target is width times index; index 2 with 270px tabs gives 540.
		int curWidth = getTabView(toPosition).getWidth();
		if (curWidth == 0) {
			curWidth = itemWidth;
		}
		float toX = curWidth * toPosition;
		cursorAnimation = new TranslateAnimation(cursorX, toX, 0, 0);
		cursorX = toX;
		// Fill-after keeps the cursor at the end position. With anim false the duration is 0, so
		// the cursor jumps there.
		cursorAnimation.setFillAfter(true);
		cursorAnimation.setDuration((anim ? 400 : 0));
		cursorView.startAnimation(cursorAnimation);
		scrollView.smoothScrollBy(0, 0);
		Logger.debug("tr", "move cursor to..." + toX);
		scrollToTab(toPosition);
		updateTabSelection(toPosition);
	}

	private void scrollToTab(int index) {
		Rect displayRect = new Rect();
		int scrollWidth;
		View tabView = getTabView(index);
		tabView.getGlobalVisibleRect(displayRect);
		scrollWidth = displayRect.right - displayRect.left;
		int viewWidth = tabView.getWidth();
		// Scrolls only when the tab is partly on screen. For a 210px tab with 100px visible, it
		// scrolls by 2 x 210 - 100 = 320px when moving to a higher index, or by -320px otherwise.
		// A zero visible width means no scroll.
		if (scrollWidth != 0 && viewWidth > scrollWidth) {
			scrollView.setSmoothScrollingEnabled(true);
			if (currentIndex < index) {
				scrollWidth = tabView.getWidth() - scrollWidth + viewWidth;
			} else {
				scrollWidth = scrollWidth - tabView.getWidth() - viewWidth;
			}
			scrollView.smoothScrollBy(scrollWidth, 0);
		}
		// Updated whether or not a scroll happened.
		currentIndex = index;
	}

	/**
	 * position must be an existing child index. Every TabItemView is cleared first, so only one
	 * tab stays selected.
	 */
	private void updateTabSelection(int position) {
		for (int i = 0; i < contentView.getChildCount(); i++) {
			View typeView = contentView.getChildAt(i);
			if (typeView instanceof TabItemView) {
				((TabItemView) typeView).setTabSelected(false);
			}
		}
		((TabItemView) contentView.getChildAt(position)).setTabSelected(true);
	}

	public View getTabView(int index) {
		return contentView.getChildAt(index);
	}

	public int getTabCount() {
		return contentView.getChildCount();
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int position);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		tabListener = listener;
	}
}
