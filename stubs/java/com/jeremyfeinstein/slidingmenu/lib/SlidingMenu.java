/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served by any
 * registry). A working left menu: attachToActivity moves the window's content into this view,
 * setMenu inflates the menu layout behind it, and showing the menu slides the content to the right
 * (a swipe from the left margin or toggle() opens it; a tap on the uncovered content closes it).
 * There is only a left menu: the "secondary menu" calls act on it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private boolean menuShowing;
    private float downX;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalStateException("only the left menu is available");
        }
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    // The look of the slide (shadow, parallax, fade) is not drawn by this stand-in.
    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    /** Moves the window's content above the menu (the app attaches with SLIDING_WINDOW only). */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host = (ViewGroup) activity.getWindow().getDecorView();
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            above.addView(child);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    public void toggle() {
        setMenuShowing(!menuShowing);
    }

    public boolean isSecondaryMenuShowing() {
        return menuShowing;
    }

    public void showSecondaryMenu() {
        setMenuShowing(true);
    }

    private void setMenuShowing(boolean show) {
        if (show == menuShowing) {
            return;
        }
        menuShowing = show;
        behind.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        placeAbove();
        if (show && openedListener != null) {
            openedListener.onOpened();
        } else if (!show && closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** The menu takes the width less the offset; the content slides by that width while it shows. */
    private int menuWidth() {
        return Math.max(0, getMeasuredWidth() - behindOffset);
    }

    private void placeAbove() {
        above.setTranslationX(menuShowing ? menuWidth() : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        behind.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeAbove();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (menuShowing) {
            // touches on the uncovered strip of the content close the menu
            return downX > menuWidth();
        }
        return opensBySwipe() && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getX() - downX > marginWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return menuShowing ? downX > menuWidth() : opensBySwipe();
        }
        if (action == MotionEvent.ACTION_UP) {
            if (menuShowing && downX > menuWidth()) {
                showContent();
            } else if (!menuShowing && opensBySwipe() && ev.getX() - downX > marginWidth()) {
                showMenu();
            }
        }
        return true;
    }

    private boolean opensBySwipe() {
        return touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth();
    }

    private int marginWidth() {
        return (int) (48 * getResources().getDisplayMetrics().density);
    }
}
