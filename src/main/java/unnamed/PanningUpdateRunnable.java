/*
 * Runnable that only starts panning on the attacher, so a start can be posted or scheduled instead
 * of called directly.
 */
package unnamed;

import com.quarolio.rpt.ui.PanningViewAttacher;

public final class PanningUpdateRunnable implements Runnable {

    final PanningViewAttacher attacher;

    public PanningUpdateRunnable(PanningViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public final void run() {
        PanningViewAttacher.startPanning(attacher);
    }
}
