/*
 * Shows a horizontally scrolling tab strip with a sliding cursor beneath it. setTabs decides the
 * tab width, sizes the cursor to match and fills the container with one TabItemView per TabItem.
 * selectTab and moveCursorTo animate the cursor from its last recorded offset to the chosen tab,
 * scroll the strip when needed and leave only that tab checked. cursorOffset and currentIndex
 * carry the previous position between calls, so the animation start point and scroll direction
 * depend on the order of the calls.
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
import com.torbedor.ting.base.DeviceInfo;
import com.torbedor.ting.base.log.LogUtil;
import com.torbedor.ting.controls.TabItem;
import com.torbedor.ting.controls.TabItemView;
import com.torbedor.tingreader.R;

import java.util.List;

public class OnlineViewsHeader extends RelativeLayout {

    private TranslateAnimation cursorAnimation;
    private HorizontalScrollView scrollView;
    private View cursor;
    /**
     * X position in pixels where the last cursor animation ended; the next animation starts from
     * here.
     */
    private float cursorOffset;
    /**
     * Tab index last passed to scrollToTab; it is compared with the new position to pick the
     * scroll direction.
     */
    private int currentIndex;

    ViewGroup contentView;
    private int tabWidth;
    OnTabSelectedListener tabListener;

    public OnlineViewsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.online_views_header, this);
        cursor = (View) findViewById(R.id.cursor);
        contentView = (ViewGroup) findViewById(R.id.contentView);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
    }

    public void setTabs(List<TabItem> tabs) {
        tabWidth = DisplayUtil.dipToPixel(getContext(), 70);
        // Each tab is 70dp wide unless all tabs fit on screen; then the screen width is split
        // evenly. Example: screen 1080px, 70dp = 210px, 4 tabs take 840px, so each tab becomes
        // 270px. An empty list keeps the 70dp width.
        if (!tabs.isEmpty() && DeviceInfo.getScreenWidth() > tabWidth * tabs.size()) {
            tabWidth = DeviceInfo.getScreenWidth() / tabs.size();
        }
        // The cursor is 80% of a tab wide and inset by 10%, which centres it under the first tab;
        // with 270px tabs it is 216px wide with a 27px margin.
        LayoutParams param = new LayoutParams(-1, -1);
        param.width = (int) (tabWidth * 0.8);
        param.leftMargin = (int) (tabWidth * 0.1);
        cursor.setLayoutParams(param);

        contentView.removeAllViews();
        for (TabItem tab : tabs) {
            TabItemView tabView = new TabItemView(getContext());
            tabView.setTab(tab);
            android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(-2, -2);
            p.width = tabWidth;
            contentView.addView(tabView, p);
            tabView.setOnClickListener(new TabClickListener(this));
        }
    }

    public void selectTab(int position) {
        moveCursorTo(position, true);
    }

    public void moveCursorTo(int position, boolean anim) {
        // Before layout, getWidth returns 0, so the computed tabWidth is used instead.
        int itemWidth = getTabView(position).getWidth();
        if (itemWidth == 0) {
            itemWidth = tabWidth;
        }
        // The destination assumes all tabs have equal width; tab 2 at 270px lands at 540px.
        float destX = itemWidth * position;
        cursorAnimation = new TranslateAnimation(this.cursorOffset, destX, 0, 0);

        this.cursorOffset = destX;// 记录本次平移到的x位置
        // A TranslateAnimation moves only the drawing, so setFillAfter keeps the cursor shown at
        // its end point; a duration of 0 makes it jump at once.
        cursorAnimation.setFillAfter(true);
        cursorAnimation.setDuration(anim ? 400 : 0);
        cursor.startAnimation(cursorAnimation);
        scrollView.smoothScrollBy(0, 0);

        LogUtil.d("tr", "move cursor to..." + destX);

        scrollToTab(position);
        updateTabStates(position);
    }

    private void scrollToTab(int position) {
        Rect r = new Rect();
        View view = getTabView(position);
        view.getGlobalVisibleRect(r);
        // This is the visible width of the tab's own rectangle, not the device width, so a scroll
        // happens only when the tab is partly clipped yet still partly visible.
        int screenWidth = r.right - r.left;
        int itemWidth = view.getWidth();
        if (screenWidth != 0 && itemWidth > screenWidth) {
            int scroll = itemWidth;
            scrollView.setSmoothScrollingEnabled(true);
            // Moving to a higher index scrolls right and moving to a lower one scrolls left.
            if (currentIndex < position) {
                scrollView.smoothScrollBy(scroll + view.getWidth() - screenWidth, 0);
            } else {
                scrollView.smoothScrollBy(screenWidth - view.getWidth() - scroll, 0);
            }
        }
        // The index is recorded even when no scroll took place.
        currentIndex = position;
    }

    private void updateTabStates(int position) {
        // Every TabItemView child is unchecked first, so only the tab at position is left checked.
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View childAt = contentView.getChildAt(i);
            if (childAt instanceof TabItemView) {
                TabItemView view = (TabItemView) childAt;
                view.setChecked(false);
            }
        }
        TabItemView view = (TabItemView) contentView.getChildAt(position);
        view.setChecked(true);
    }

    public View getTabView(int position) {
        // The position must lie within getTabCount(); ViewGroup.getChildAt returns null outside
        // that range.
        return contentView.getChildAt(position);
    }

    public int getTabCount() {
        return contentView.getChildCount();
    }

    public void setTabListener(OnTabSelectedListener tabListener) {
        this.tabListener = tabListener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

}
