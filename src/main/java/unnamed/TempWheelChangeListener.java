/*
 * Recomputes the container's temperature whenever a wheel moves. The old and new positions are not
 * passed on; adjustTemperature receives only the container.
 */
package unnamed;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import com.quarolio.rpt.utils.TempWheelViewContainer;

public final class TempWheelChangeListener implements OnWheelChangedListener {
    final TempWheelViewContainer container;

    public TempWheelChangeListener(TempWheelViewContainer container) {
        this.container = container;
    }

    @Override
    public final void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        TempWheelViewContainer.adjustTemperature(container);
    }
}
