package com.quarolio.rpt.ui;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import unnamed.PanningAnimatorEndListener;
import unnamed.PanningAnimatorUpdateListener;
import unnamed.PanningStartRunnable;
import unnamed.PanningUpdateRunnable;
import unnamed.ScrollDirection;

/**
 * Pans the picture of an image view: scales it to cover the view, then animates a translation
 * across the side that overflows, reversing the direction at each end.
 */
public class PanningViewAttacher {

    /**
     * Time of one pass from one end to the other, in milliseconds.
     */
    private final long duration = 30000;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final RectF displayRect = new RectF();
    private ValueAnimator animator;
    private ScrollDirection direction = ScrollDirection.R2L;
    private long currentPlayTime;

    /**
     * True when the scaled picture overflows the view sideways, so it pans horizontally.
     */
    public boolean mIsPortrait;

    public PanningViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Prepares the matrix for the current picture and starts panning, both after the view's
     * pending layout. Without a picture the panning just stops.
     */
    public void startPanning() {
        stopPanning();
        if (imageView.getDrawable() != null) {
            imageView.post(new PanningStartRunnable(this));
            imageView.post(new PanningUpdateRunnable(this));
        }
    }

    /**
     * Ends the running pass without starting the next one.
     */
    public void stopPanning() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    public static Matrix getMatrix(PanningViewAttacher attacher) {
        return attacher.matrix;
    }

    /**
     * Scales the picture so that it covers the whole view, keeping its proportions.
     */
    public static void scaleMatrix(PanningViewAttacher attacher) {
        Drawable drawable = attacher.imageView.getDrawable();
        float scale = Math.max((float) attacher.imageView.getWidth() / drawable.getIntrinsicWidth(),
                (float) attacher.imageView.getHeight() / drawable.getIntrinsicHeight());
        attacher.matrix.postScale(scale, scale);
    }

    /**
     * Maps the picture's bounds through the matrix into view coordinates.
     */
    public static void refreshDisplayRect(PanningViewAttacher attacher) {
        Drawable drawable = attacher.imageView.getDrawable();
        attacher.displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        attacher.matrix.mapRect(attacher.displayRect);
    }

    public static void applyMatrix(PanningViewAttacher attacher) {
        attacher.imageView.setImageMatrix(attacher.matrix);
    }

    /**
     * Scales a newly set picture and picks the panning axis; the first pass starts at its
     * beginning.
     */
    public static void prepareMatrix(PanningViewAttacher attacher) {
        attacher.matrix.reset();
        scaleMatrix(attacher);
        refreshDisplayRect(attacher);
        attacher.mIsPortrait = attacher.displayRect.width() - attacher.imageView.getWidth()
                >= attacher.displayRect.height() - attacher.imageView.getHeight();
        attacher.direction = attacher.mIsPortrait ? ScrollDirection.R2L : ScrollDirection.B2T;
        attacher.currentPlayTime = 0;
        applyMatrix(attacher);
    }

    /**
     * Reverses the direction; the next pass starts at its beginning.
     */
    public static void changeDirection(PanningViewAttacher attacher) {
        switch (attacher.direction) {
            case R2L:
                attacher.direction = ScrollDirection.L2R;
                break;
            case L2R:
                attacher.direction = ScrollDirection.R2L;
                break;
            case T2B:
                attacher.direction = ScrollDirection.B2T;
                break;
            case B2T:
                attacher.direction = ScrollDirection.T2B;
                break;
        }
        attacher.currentPlayTime = 0;
    }

    public static void setCurrentPlayTime(PanningViewAttacher attacher, long playTime) {
        attacher.currentPlayTime = playTime;
    }

    /**
     * Animates the offset across the overflow in the current direction, resuming at the stored
     * play time.
     */
    public static void startPanning(PanningViewAttacher attacher) {
        attacher.stopPanning();
        float overflow = attacher.mIsPortrait
                ? attacher.displayRect.width() - attacher.imageView.getWidth()
                : attacher.displayRect.height() - attacher.imageView.getHeight();
        if (attacher.direction == ScrollDirection.R2L || attacher.direction == ScrollDirection.B2T) {
            attacher.animator = ValueAnimator.ofFloat(0, -overflow);
        } else {
            attacher.animator = ValueAnimator.ofFloat(-overflow, 0);
        }
        attacher.animator.setDuration(attacher.duration);
        attacher.animator.setInterpolator(new LinearInterpolator());
        attacher.animator.addUpdateListener(new PanningAnimatorUpdateListener(attacher));
        attacher.animator.addListener(new PanningAnimatorEndListener(attacher));
        long playTime = attacher.currentPlayTime;
        attacher.animator.start();
        attacher.animator.setCurrentPlayTime(playTime);
    }
}
