/*
 * Stand-in for NumericWheelAdapter of the antistatic spinnerwheel library, which no registry
 * serves.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * The whole numbers from minValue to maxValue, item 0 being minValue.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<String> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, numbers(minValue, maxValue));
    }

    private static String[] numbers(int minValue, int maxValue) {
        String[] numbers = new String[maxValue - minValue + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Integer.toString(minValue + i);
        }
        return numbers;
    }
}
