/*
 * Animator listener that keeps panning going: each time an animation ends it switches the
 * attacher's direction and starts panning again; its cancel callback is empty.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.quarolio.rpt.ui.PanningViewAttacher;

public final class PanningAnimatorEndListener extends AnimatorListenerAdapter {

    final PanningViewAttacher attacher;

    public PanningAnimatorEndListener(PanningViewAttacher attacher) {

        this.attacher = attacher;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Direction is switched before the restart so that startPanning runs with the new
        // direction.
        PanningViewAttacher.changeDirection(attacher);
        PanningViewAttacher.startPanning(attacher);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
