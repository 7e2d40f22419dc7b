package com.tormevex.tbook.local;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Shows the page bitmap the reader draws and turns pages: a tap on the left or right part, a swipe,
 * or nextPage() / prePage() (the volume keys). A tap in the middle calls the listener's center().
 * While a turn runs, the page shown before it is drawn beside the new one as the page mode says.
 */
public class PageWidget extends View {
    public static final int MODE_SLIDE = 0;
    public static final int MODE_COVER = 1;
    public static final int MODE_NONE = 2;

    /**
     * prePage/nextPage turn the page and answer whether it turned with something to animate;
     * cancel takes back a turn whose swipe was let go too short.
     */
    public interface TouchListener {
        void center();

        Boolean prePage();

        Boolean nextPage();

        void cancel();
    }

    private final int touchSlop;
    private int pageMode;
    private TouchListener listener;
    private Bitmap curBitmap;
    private Bitmap oldBitmap;
    private ValueAnimator animator;
    private float downX;
    // 0 before a swipe is seen, 1 / -1 while a swipe turns forward / back, 2 when it turns nothing.
    private int drag;
    private int direction;
    // How far the running turn has got, 1 when none runs.
    private float offset = 1;

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * The bitmap the current page is drawn into, the widget's size; null before layout.
     */
    public Bitmap getPageBitmap() {
        if (curBitmap == null && getWidth() > 0 && getHeight() > 0) {
            curBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            oldBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        return curBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        curBitmap = null;
        oldBitmap = null;
    }

    public void nextPage() {
        turn(1);
    }

    public void prePage() {
        turn(-1);
    }

    private void turn(int dir) {
        if (startTurn(dir)) {
            animate(0);
        }
    }

    /**
     * Keeps the page shown now, then asks the listener to turn. Answers whether the turn is to be
     * animated.
     */
    private boolean startTurn(int dir) {
        if (listener == null) {
            return false;
        }
        if (animator != null) {
            animator.end();
        }
        if (curBitmap != null) {
            new Canvas(oldBitmap).drawBitmap(curBitmap, 0, 0, null);
        }
        Boolean turned = dir > 0 ? listener.nextPage() : listener.prePage();
        direction = dir;
        invalidate();
        return turned != null && turned && pageMode != MODE_NONE && curBitmap != null;
    }

    private void animate(float from) {
        animator = ValueAnimator.ofFloat(from, 1);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                drag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == 0 && Math.abs(dx) > touchSlop) {
                    drag = dx < 0 ? 1 : -1;
                    if (!startTurn(drag)) {
                        drag = 2;
                    }
                }
                if (drag == 1 || drag == -1) {
                    offset = Math.min(1, Math.abs(dx) / getWidth());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drag == 0) {
                    tap(event.getX() / getWidth(), event.getY() / getHeight());
                } else if (drag != 2) {
                    if (Math.abs(dx) < getWidth() / 6f) {
                        // Let go too short: the page goes back to where it was.
                        offset = 1;
                        listener.cancel();
                        invalidate();
                    } else {
                        animate(offset);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The middle (x 25% to 75%, y 20% to 80%) calls center(); elsewhere the left half turns back
     * and the right half forward.
     */
    private void tap(float x, float y) {
        if (x >= 0.25 && x <= 0.75 && y >= 0.2 && y <= 0.8) {
            if (listener != null) {
                listener.center();
            }
        } else {
            turn(x > 0.5 ? 1 : -1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curBitmap == null) {
            return;
        }
        if (offset >= 1) {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            return;
        }
        float w = getWidth();
        if (pageMode == MODE_SLIDE) {
            canvas.drawBitmap(oldBitmap, -direction * offset * w, 0, null);
        } else {
            canvas.drawBitmap(oldBitmap, 0, 0, null);
        }
        canvas.drawBitmap(curBitmap, direction * (1 - offset) * w, 0, null);
    }
}
