/*
 * Loads an image from a path and shows it in a PanningView. update builds a task and passes the
 * path to execute. onRun fetches the bitmap synchronously with Picasso and wraps it as a drawable.
 * onSuccess sets that drawable on the view and then starts panning.
 */
package com.quarolio.rpt.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quarolio.rpt.ui.PanningView;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ChangePanningImage extends SimpleAsyncTask<Drawable> {

    private PanningView panningView = null;

    public ChangePanningImage(Activity activity, PanningView v) {
        super(activity);
        panningView = v;
    }

    @Override
    protected Drawable onRun(Object... params) {
        // The first execute argument must be a path string, and update passes exactly one.
        String photoPath = (String) params[0];
        Drawable result = null;
        try {
            Bitmap bitmap = Picasso.with(getActivity())
                    .load(photoPath).get();

            result = new BitmapDrawable(getActivity().getResources(), bitmap);
        } catch (IOException e) {

        }

        return result;
    }

    @Override
    protected void onSuccess(Drawable bitmap) {
        panningView.setImageDrawable(bitmap);
        panningView.startPanning();
    }

    public static void update(Activity activity, PanningView panningView, String photoPath) {

        new ChangePanningImage(activity, panningView).execute(photoPath);
    }
}
