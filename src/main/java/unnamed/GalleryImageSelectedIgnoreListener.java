/*
 * Image-selection callback for the pager adapter whose onImageSelected ignores the position, so a
 * tap forwarded to it triggers nothing.
 */
package unnamed;

import com.quarolio.rpt.activity.ImageGalleryActivity;
import com.quarolio.rpt.adapter.ImagePagerAdapter$onImageSelectedListener;

public final class GalleryImageSelectedIgnoreListener implements ImagePagerAdapter$onImageSelectedListener {

    final ImageGalleryActivity activity;

    public GalleryImageSelectedIgnoreListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageSelected(int position) {
    }

}
