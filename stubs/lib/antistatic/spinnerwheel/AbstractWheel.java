/*
 * Stand-in for the wheel view of the antistatic spinnerwheel library, which no registry serves:
 * the layouts name it directly.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * A vertical wheel that shows its adapter's items around the current one, which sits between two
 * lines. Dragging or flinging it moves to other items; every change of the current item, by the
 * user or by setCurrentItem, is told to the changing listeners.
 */
public class AbstractWheel extends View {
    private static final int VISIBLE_ITEMS = 3;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final WheelScroller scroller;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * How far, in pixels, the items are drawn below their place while the wheel is scrolled.
     */
    private int scrollingOffset;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new WheelScroller(context, this);
        paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateItemsLayout(true);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index past either end wraps round on a cyclic wheel and is ignored on any other.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic || count == 0) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            invalidate();
            // A listener may take itself off or set another item, so it is told from a copy.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, oldValue, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /**
     * Redraws the items; clearCaches also drops the part of an item the wheel is scrolled by.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    int getScrollingOffset() {
        return scrollingOffset;
    }

    /**
     * Moves the items by distance pixels; each whole item passed makes the item before or after
     * the current one current. A wheel that is not cyclic stops at its first and last items.
     */
    public void onScroll(int distance) {
        int itemHeight = itemHeight();
        scrollingOffset += distance;
        if (!cyclic) {
            scrollingOffset = Math.max(-(itemsCount() - 1 - currentItem) * itemHeight,
                    Math.min(currentItem * itemHeight, scrollingOffset));
        }
        int passed = Math.round((float) scrollingOffset / itemHeight);
        if (passed != 0) {
            scrollingOffset -= passed * itemHeight;
            setCurrentItem(currentItem - passed);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // A scrolling parent would otherwise take the drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < itemsCount(); i++) {
            width = Math.max(width, (int) paint.measureText(viewAdapter.getItemText(i)));
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(VISIBLE_ITEMS * itemHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        int count = itemsCount();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // One item more on each side comes into view while the wheel is scrolled.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            if (index < 0 || index >= count) {
                continue;
            }
            paint.setAlpha(i == 0 ? 255 : 96);
            canvas.drawText(viewAdapter.getItemText(index), x, centerY + i * itemHeight + scrollingOffset + baseline, paint);
        }
        paint.setAlpha(255);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Each item gets twice its text size.
     */
    private int itemHeight() {
        return (int) (paint.getTextSize() * 2);
    }
}
