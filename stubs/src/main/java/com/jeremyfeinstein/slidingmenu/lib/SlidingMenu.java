/*
 * Small working replacement for the SlidingMenu library, written from MainActivity's calls: a
 * layout that keeps the menu view attached behind the content. Opening the menu shows it and
 * slides the content aside by the menu's width; closing hides it again. A horizontal fling on the
 * content opens or closes it, as the touch mode allows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Lets the app draw the content differently while the menu is open. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    /** How near the edge, in dp, a fling must start to open the menu in TOUCHMODE_MARGIN. */
    private static final int MARGIN_DP = 48;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final GestureDetector gestureDetector;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth = LayoutParams.MATCH_PARENT;
    private CanvasTransformer aboveCanvasTransformer;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                boolean towardsMenu = mode == RIGHT ? velocityX < 0 : velocityX > 0;
                if (!menuShowing && towardsMenu && mayOpenFrom(e1.getX())) {
                    showMenu();
                    return true;
                }
                if (menuShowing && !towardsMenu && isOnContent(e1.getX())) {
                    showContent();
                    return true;
                }
                return false;
            }
        });
    }

    /** Puts the view in front: the activity's content. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts the view behind the content: the menu. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setBackgroundImage(int resId) {
        setBackgroundResource(resId);
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateBehind();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        updateBehind();
    }

    /**
     * How much the menu is dimmed while it slides in. This menu opens and closes at once, with no
     * partly open state to dim, so there is nothing to apply.
     */
    public void setFadeDegree(float fadeDegree) {
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        aboveCanvasTransformer = transformer;
        invalidate();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        updateOffset();
    }

    public void showContent() {
        menuShowing = false;
        behind.setVisibility(INVISIBLE);
        updateOffset();
    }

    private void updateBehind() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.width = behindWidth;
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        behind.setLayoutParams(params);
        updateOffset();
    }

    private int menuWidth() {
        return behindWidth > 0 ? behindWidth : getWidth();
    }

    private void updateOffset() {
        int offset = menuShowing ? menuWidth() : 0;
        above.setTranslationX(mode == RIGHT ? -offset : offset);
        invalidate();
    }

    private boolean mayOpenFrom(float x) {
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (touchModeAbove != TOUCHMODE_MARGIN) {
            return false;
        }
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        return mode == RIGHT ? x >= getWidth() - margin : x <= margin;
    }

    private boolean isOnContent(float x) {
        return mode == RIGHT ? x < getWidth() - menuWidth() : x > menuWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        // taking the down keeps the rest of the gesture coming here, so a fling can be seen
        return super.dispatchTouchEvent(event) || flung
                || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateOffset();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != above || aboveCanvasTransformer == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int saved = canvas.save();
        // the transformer draws in the content's own coordinates: it scales the content about its own edge
        canvas.translate(child.getX(), child.getY());
        aboveCanvasTransformer.transformCanvas(canvas, menuShowing ? 1f : 0f);
        canvas.translate(-child.getX(), -child.getY());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return more;
    }
}
