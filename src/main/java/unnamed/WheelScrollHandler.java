/*
 * Advances the wheel's scroll animation one message at a time. Each step moves the scroller on,
 * reports the distance since the last step to the listener, and reposts the same message until the
 * scroller finishes.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import antistatic.spinnerwheel.WheelScroller;

public final class WheelScrollHandler extends Handler {

	final WheelScroller scroller;

	public WheelScrollHandler(WheelScroller scroller) {
		this.scroller = scroller;
	}

	@Override
	public final void handleMessage(Message msg) {
		scroller.scroller.computeScrollOffset();
		int currY = scroller.getCurrentScrollerPosition();
		// For example, a last position of 120 and a current one of 100 report onScroll(20).
		int delta = WheelScroller.getLastScrollPosition(scroller) - currY;
		WheelScroller.setLastScrollPosition(scroller, currY);
		if (delta != 0) {
			WheelScroller.getListener(scroller).onScroll(delta);
		}
		// Reaching the final position forces the scroller to finish, so this same step ends the
		// animation.
		if (Math.abs(currY - scroller.getFinalScrollerPosition()) <= 0) {
			scroller.scroller.forceFinished(true);
		}
		if (!scroller.scroller.isFinished()) {
			WheelScroller.getAnimationHandler(scroller).sendEmptyMessage(msg.what);
		} else if (msg.what == 0) {
			WheelScroller.onScrollEnded(scroller);
		} else {
			scroller.finishScrolling();
		}
	}
}
