/*
 * A two-child frame where child 0 is a menu and child 1 is content that slides right to uncover
 * it, with the menu moving at half the content's speed. Moves are intercepted once a mostly
 * horizontal step of at least the touch slop is seen, and only if the content allows opening or
 * the menu is already open. onTouchEvent then drags both children, and on release a Scroller
 * animates open or closed, advanced frame by frame in computeScroll. dispatchDraw resolves the
 * children lazily, reports the state when the content rests at 0 or -menuWidth, and draws an edge
 * shadow.
 */
package com.torbedor.ting.controls.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.torbedor.iReader.tools.Util;
import com.torbedor.ting.base.log.LogRoot;

public class SlideMenuFrame extends FrameLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_HORIZONTAL = 1;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_ANIMATING = 2;

    private ViewGroup menuView;
    private ViewGroup contentView;
    private int dragState;
    private float lastX;
    private int menuWidth;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private int touchSlop;
    /**
     * Gradient from transparent to translucent gray, drawn just left of the content's edge.
     */
    private GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
            0, 0x55333333});
    private int shadowWidth;
    private Point downPoint = new Point();
    private Point lastPoint = new Point();
    /**
     * Becomes STATE_ANIMATING when openMenu or closeMenu starts and is reset in dispatchDraw once
     * the content reaches either end.
     */
    private int menuState;
    private OnMenuStateChangeListener menuStateListener;
    /**
     * Static, so setSlideEnabled switches sliding for every instance at once.
     */
    private static boolean slideEnabled = true;

    private GestureDetector.OnGestureListener gestureListener = new SlideGestureListener(this);

    public SlideMenuFrame(Context context) {
        super(context);
        init();
    }

    public SlideMenuFrame(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        shadowWidth = Util.dipToPixel(getContext(),5);
    }

    /**
     * Children are taken on the first draw, when measuring has already set the menu width; the
     * menu starts scrolled by half its width, the closed position (width 300 gives menu scrollX
     * 150).
     */
    private void ensureChildViews() {
        if (menuView == null) {
            menuView = (ViewGroup) getChildAt(0);
            menuWidth = menuView.getMeasuredWidth();
            menuView.scrollTo(menuWidth / 2, 0);
        }

        if (contentView == null) {
            contentView = (ViewGroup) getChildAt(1);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ensureChildViews();

        float offsetX = contentView.getScrollX();

        // Content scrollX is 0 when closed and -menuWidth when fully open; the listener fires on
        // every draw at those positions, not only when the state changes.
        if (offsetX == 0) {
            menuState = STATE_CLOSED;
            if (menuStateListener != null) {
                menuStateListener.onMenuStateChanged(menuState);
            }
        } else if (offsetX == -menuWidth) {
            menuState = STATE_OPEN;
            if (menuStateListener != null) {
                menuStateListener.onMenuStateChanged(menuState);
            }
        }

        super.dispatchDraw(canvas);

        // With offsetX -300 and a shadow width of 10 px, the bounds run from 290 to 300, ending at
        // the content's left edge.
        int shadowOffset = (int) Math.abs(offsetX);
        shadowDrawable.setBounds(shadowOffset - shadowWidth, 0, shadowOffset, getHeight());
        shadowDrawable.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        try {
            result = shouldIntercept(ev);
        } catch (Exception e) {
            LogRoot.error("tr", e);
            // On any failure, default interception is used.
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    private boolean shouldIntercept(MotionEvent ev) {
        if (!slideEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // DOWN records lastX for handleTouch and the starting point for the step checks below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();

            downPoint.x = (int) ev.getX();
            downPoint.y = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once a horizontal drag is claimed, or while an animation runs, every move is
            // intercepted.
            if (dragState == DRAG_HORIZONTAL || menuState == STATE_ANIMATING) {
                return true;
            }

            lastPoint.x = (int) ev.getX();
            lastPoint.y = (int) ev.getY();

            // Offsets are per step, not from the down point, because downPoint is moved to each
            // new point below.
            float offsetX = lastPoint.x - downPoint.x;
            float offsetY = lastPoint.y - downPoint.y;

            int movingX = downPoint.x - lastPoint.x;
            int movingY = downPoint.y - lastPoint.y;
            // Each step must reach the slop on its own; a step of (6, 2) gives sqrt(40) truncated
            // to 6, which is not enough with a slop of 8.
            int movingDis = (int) Math.sqrt(movingX * movingX + movingY * movingY);

            downPoint.x = lastPoint.x;
            downPoint.y = lastPoint.y;

            if (Math.abs(offsetX) > Math.abs(offsetY) && movingDis >= touchSlop) {
                // A rightward drag is claimed only if the content allows opening; when the menu is
                // open, a horizontal drag in either direction is claimed.
                if ((((SlideableContent) contentView).canOpenMenu() && offsetX > 0)
                        || menuState == STATE_OPEN) {
                    dragState = DRAG_HORIZONTAL;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        try {
            result = handleTouch(event);
        } catch (Exception e) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    private boolean handleTouch(MotionEvent event) {
        if (!slideEnabled) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currX = event.getX();
            float offsetX = currX - lastX;
            lastX = currX;

            // A finger move of 20 px right scrolls the content by -20 and the menu by -10.
            contentView.scrollBy((int) (-offsetX), 0);
            menuView.scrollBy((int) (-offsetX) / 2, 0);

            int x = contentView.getScrollX();
            // Clamps the content to the range [-menuWidth, 0] and snaps the menu to the matching
            // end: 0 when open, menuWidth/2 when closed.
            if (x < -menuWidth) {
                contentView.scrollTo(-menuWidth, 0);
                menuView.scrollTo(0, 0);
            } else if (x > 0) {
                contentView.scrollTo(0, 0);
                menuView.scrollTo(menuWidth / 2, 0);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            int contentScroll = contentView.getScrollX();
            // Past half the menu width it opens, otherwise it closes; with width 300, scrollX -160
            // opens and -140 closes.
            if (contentScroll < -menuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            dragState = DRAG_NONE;
        }

        return gestureDetector.onTouchEvent(event);
    }

    public void openMenu() {
        if (contentView == null || menuView == null) {
            return;
        }

        // A running animation is aborted so the new one starts from the current position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        menuState = STATE_ANIMATING;
        // dx takes the scroll from its current value to -menuWidth over 500 ms; from -100 with
        // width 300, dx is -200.
        scroller.startScroll(contentView.getScrollX(), 0, -(menuWidth + contentView.getScrollX()), 0, 500);
        invalidate();
    }

    public void closeMenu() {
        if (contentView == null || menuView == null) {
            return;
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        menuState = STATE_ANIMATING;
        // dx equal to -scrollX brings the content back to 0 from wherever it is.
        scroller.startScroll(contentView.getScrollX(), 0, -contentView.getScrollX(), 0, 500);
        invalidate();
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuStateListener(OnMenuStateChangeListener listener) {
        menuStateListener = listener;
    }

    public static void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The menu scroll is (100 - percent open) * (menuWidth/2) / 100; with currX -150 and
            // width 300, that is 50 percent open, giving 75. postInvalidate keeps frames coming
            // until the scroller finishes.
            contentView.scrollTo(scroller.getCurrX(), 0);
            // The menu moves at half the content's speed
            menuView.scrollTo((int) ((100f - Math.abs((scroller.getCurrX() * 100 / menuWidth)))
                    * (menuWidth / 2) / 100f), 0);
            postInvalidate();
        }
        super.computeScroll();
    }

}
