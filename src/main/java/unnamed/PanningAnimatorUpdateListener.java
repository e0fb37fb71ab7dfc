/*
 * Per-frame panning update: rebuilds the attacher's matrix from the animated float, stores the
 * play time, and applies the matrix.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.quarolio.rpt.ui.PanningViewAttacher;

public final class PanningAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final PanningViewAttacher attacher;

    public PanningAnimatorUpdateListener(PanningViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();

        // Resetting before scaling makes each frame's translation absolute rather than added to
        // the previous frame's offset.
        PanningViewAttacher.getMatrix(attacher).reset();
        PanningViewAttacher.scaleMatrix(attacher);

        // Portrait moves along x, otherwise along y, by the same animated value.
        if (attacher.mIsPortrait) {
            PanningViewAttacher.getMatrix(attacher).postTranslate(value, 0);
        } else {
            PanningViewAttacher.getMatrix(attacher).postTranslate(0, value);
        }
        PanningViewAttacher.refreshDisplayRect(attacher);

        PanningViewAttacher.setCurrentPlayTime(attacher, animation.getCurrentPlayTime());

        PanningViewAttacher.applyMatrix(attacher);
    }
}
