/*
 * Gesture listener for the wheel scroller. It consumes scroll events without acting on them, and
 * turns a fling into a scroller fling followed by the scroll animation.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import antistatic.spinnerwheel.WheelScroller;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

	final WheelScroller scroller;

	public WheelFlingListener(WheelScroller wheelScroller) {
		this.scroller = wheelScroller;
	}

	public final boolean onScroll(final MotionEvent e1, MotionEvent e2,
			final float distanceX, final float distanceY) {
		return true;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// The fling starts from the stored position, and WheelScrollHandler later measures each
		// step's delta against that stored value.
		WheelScroller.setLastScrollPosition(scroller, 0);
		scroller.scrollerFling(WheelScroller.getLastScrollPosition(scroller), (int) velocityX,
				(int) velocityY);
		WheelScroller.startScrolling(scroller);
		return true;
	}

}
