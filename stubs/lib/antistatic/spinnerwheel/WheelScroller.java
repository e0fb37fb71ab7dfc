/*
 * Stand-in for WheelScroller of the antistatic spinnerwheel library, which no registry serves.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import unnamed.WheelFlingListener;
import unnamed.WheelScrollHandler;

/**
 * Turns a finger on a wheel into scroll distances: a drag moves the wheel with the finger, a
 * fling runs on through unnamed.WheelScrollHandler, and the end of either snaps the wheel onto
 * its nearest item. A positive distance moves the items down.
 */
public class WheelScroller {
    /**
     * Handler message of a fling; when the fling ends the snap starts.
     */
    private static final int MESSAGE_SCROLL = 0;
    /**
     * Handler message of the snap; when it ends the scrolling is finished.
     */
    private static final int MESSAGE_JUSTIFY = 1;

    public final Scroller scroller;
    private final AbstractWheel listener;
    private final GestureDetector gestureDetector;
    private final Handler animationHandler;
    private int lastScrollPosition;
    private float lastTouchedPosition;

    public WheelScroller(Context context, AbstractWheel listener) {
        this.listener = listener;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        animationHandler = new WheelScrollHandler(this);
    }

    public static int getLastScrollPosition(WheelScroller wheelScroller) {
        return wheelScroller.lastScrollPosition;
    }

    public static void setLastScrollPosition(WheelScroller wheelScroller, int position) {
        wheelScroller.lastScrollPosition = position;
    }

    public static AbstractWheel getListener(WheelScroller wheelScroller) {
        return wheelScroller.listener;
    }

    public static Handler getAnimationHandler(WheelScroller wheelScroller) {
        return wheelScroller.animationHandler;
    }

    public int getCurrentScrollerPosition() {
        return scroller.getCurrY();
    }

    public int getFinalScrollerPosition() {
        return scroller.getFinalY();
    }

    /**
     * Flings from position; a finger moving down gives positive distances.
     */
    public void scrollerFling(int position, int velocityX, int velocityY) {
        scroller.fling(0, position, 0, -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static void startScrolling(WheelScroller wheelScroller) {
        wheelScroller.animationHandler.removeMessages(MESSAGE_JUSTIFY);
        wheelScroller.animationHandler.sendEmptyMessage(MESSAGE_SCROLL);
    }

    /**
     * A drag or fling has ended: moves the wheel back by the part of an item it is off, at once.
     */
    public static void onScrollEnded(WheelScroller wheelScroller) {
        wheelScroller.lastScrollPosition = 0;
        wheelScroller.scroller.startScroll(0, 0, 0, wheelScroller.listener.getScrollingOffset(), 0);
        wheelScroller.animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
    }

    public void finishScrolling() {
        listener.invalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedPosition = event.getY();
                scroller.forceFinished(true);
                animationHandler.removeMessages(MESSAGE_SCROLL);
                animationHandler.removeMessages(MESSAGE_JUSTIFY);
                break;
            case MotionEvent.ACTION_MOVE:
                int distance = (int) (event.getY() - lastTouchedPosition);
                if (distance != 0) {
                    lastTouchedPosition += distance;
                    listener.onScroll(distance);
                }
                break;
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        if (!flung && (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            onScrollEnded(this);
        }
        return true;
    }
}
