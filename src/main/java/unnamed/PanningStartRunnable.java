/*
 * Runnable that prepares the attacher's matrix and then refreshes its display rect; it does not
 * start panning itself.
 */
package unnamed;

import com.quarolio.rpt.ui.PanningViewAttacher;

public final class PanningStartRunnable implements Runnable {

    final PanningViewAttacher attacher;

    public PanningStartRunnable(PanningViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public final void run() {
        PanningViewAttacher.prepareMatrix(attacher);
        PanningViewAttacher.refreshDisplayRect(attacher);
    }
}
