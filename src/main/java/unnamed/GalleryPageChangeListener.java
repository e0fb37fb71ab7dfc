package unnamed;

import android.support.v4.view.ViewPager;

import com.quarolio.rpt.activity.ImageGalleryActivity;
import com.quarolio.rpt.utils.AppLog;

public final class GalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final ImageGalleryActivity activity;

    public GalleryPageChangeListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        // The first five pages (0 to 4) disable the album and camera buttons and enable the select
        // button. Disabled controls are dimmed to half alpha and enabled ones are fully opaque.
        if (position <= 4) {
            ImageGalleryActivity.getAlbumButton(activity).setEnabled(false);
            ImageGalleryActivity.getCameraButton(activity).setEnabled(false);
            ImageGalleryActivity.getAlbumButton(activity).setAlpha(0.5f);
            ImageGalleryActivity.getCameraButton(activity).setAlpha(0.5f);
            ImageGalleryActivity.getSelectButton(activity).setAlpha(1f);
            ImageGalleryActivity.getSelectButton(activity).setEnabled(true);

        } else {
            AppLog.e("imgage: " + ImageGalleryActivity.getPagerAdapter(activity).getImagePath(position));
            // Past page 4 the select button is disabled only for the template asset image, matched
            // case-insensitively.
            if (ImageGalleryActivity.getPagerAdapter(activity).getImagePath(position).equalsIgnoreCase("file:///android_asset/wallpaper_template.png")) {
                ImageGalleryActivity.getSelectButton(activity).setAlpha(0.5f);
                ImageGalleryActivity.getSelectButton(activity).setEnabled(false);

            } else {
                ImageGalleryActivity.getSelectButton(activity).setAlpha(1f);
                ImageGalleryActivity.getSelectButton(activity).setEnabled(true);
            }
            // The album and camera buttons are re-enabled on every page past 4, whichever image is
            // shown.
            ImageGalleryActivity.getAlbumButton(activity).setEnabled(true);
            ImageGalleryActivity.getCameraButton(activity).setEnabled(true);
            ImageGalleryActivity.getAlbumButton(activity).setAlpha(1f);
            ImageGalleryActivity.getCameraButton(activity).setAlpha(1f);
        }
    }
}
