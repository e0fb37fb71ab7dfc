/*
 * Pages through a list of image paths, building one ImageView per page that Picasso loads without
 * its memory cache. Each page's click goes to an ImageClickListener holding the adapter and
 * position. That listener reaches the caller's callback through the static getListener. The page
 * view itself is the key object the pager tracks.
 */
package com.quarolio.rpt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import unnamed.ImageClickListener;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imagePaths;
    private ImagePagerAdapter$onImageSelectedListener listener;

    // Gives the page click listener access to the selection callback
    public static ImagePagerAdapter$onImageSelectedListener getListener(ImagePagerAdapter adapter) {
        return adapter.listener;
    }

    public ImagePagerAdapter(Context context, ArrayList<String> imagePaths,
            ImagePagerAdapter$onImageSelectedListener listener) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so identity is the whole test.
        return view == object;
    }

    public String getImagePath(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return imagePaths.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(context).load(imagePaths.get(position)).skipMemoryCache()
                .into(imageView);
        imageView.setOnClickListener(new ImageClickListener(this, position));
        // Index 0 puts the new page first among the container's children; destroyItem removes this
        // same view.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
