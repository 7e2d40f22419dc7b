package com.tormevex.base.view.tuya;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A DrawerLayout that, while setNoMoveWhenDraw(true), leaves touches inside an open drawer to the
 * drawer's own views, so they neither drag nor close it.
 */
public class MyDrawerLayout extends DrawerLayout {
    private boolean noMoveWhenDraw = false;

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoMoveWhenDraw(boolean noMoveWhenDraw) {
        this.noMoveWhenDraw = noMoveWhenDraw;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noMoveWhenDraw) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (((LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && isDrawerOpen(child)
                        && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
