/*
 * Stand-in for OnWheelChangedListener of the antistatic spinnerwheel library, which no registry
 * serves.
 */
package antistatic.spinnerwheel;

/**
 * Hears every change of a wheel's current item.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
