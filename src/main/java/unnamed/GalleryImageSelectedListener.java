/*
 * Pager image-selection callback with an empty body: the selected position is received and
 * dropped, so selecting an image has no effect through it.
 */
package unnamed;

import com.quarolio.rpt.activity.ImageGalleryActivity;
import com.quarolio.rpt.adapter.ImagePagerAdapter$onImageSelectedListener;

public final class GalleryImageSelectedListener implements ImagePagerAdapter$onImageSelectedListener {

    final ImageGalleryActivity activity;

    public GalleryImageSelectedListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageSelected(int pos) {
    }
}
