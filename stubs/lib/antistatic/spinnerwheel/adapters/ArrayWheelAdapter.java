/*
 * Stand-in for ArrayWheelAdapter of the antistatic spinnerwheel library, which no registry
 * serves.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * The items a wheel shows: one per array element, as its text.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
