/*
 * Rounds the corners of an image for Picasso. transform paints the source through a clamped
 * BitmapShader into a same-sized ARGB_8888 bitmap, filling only a rounded rectangle inset by
 * margin. key names the settings, so results with a different radius or margin are cached apart.
 */
package com.quarolio.rpt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class SettingActivity$RoundedTransformation implements Transformation {
    final SettingActivity outerActivity;
    private final int radius;
    private final int margin;

    // radius is the corner radius
    // margin is the border around the rounded rectangle
    public SettingActivity$RoundedTransformation(final SettingActivity outerActivity,
            final int radius, final int margin) {
        super();
        this.outerActivity = outerActivity;
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Everything outside the inset rectangle stays transparent; for a 100x100 source with
        // margin 5 the shape spans 5 to 95 on both axes.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // Picasso expects a transformation to recycle the source once it returns a different
        // bitmap.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
