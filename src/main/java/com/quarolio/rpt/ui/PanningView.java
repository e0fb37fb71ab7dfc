package com.quarolio.rpt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture scaled to fill it and slowly pans it back and forth along the
 * side that overflows.
 */
public class PanningView extends ImageView {

    private final PanningViewAttacher attacher;

    public PanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PanningViewAttacher(this);
    }

    /**
     * Pans the picture set last, from its first edge.
     */
    public void startPanning() {
        attacher.startPanning();
    }

    @Override
    protected void onDetachedFromWindow() {
        attacher.stopPanning();
        super.onDetachedFromWindow();
    }
}
