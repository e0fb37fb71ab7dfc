/*
 * Click handler bound to one pager position; on click it forwards that stored position to the
 * adapter's image-selected listener, skipping the call when none is set.
 */
package unnamed;

import android.view.View;

import com.quarolio.rpt.adapter.ImagePagerAdapter;

public final class ImageClickListener implements View.OnClickListener {

    final ImagePagerAdapter adapter;
    private final int position;

    public ImageClickListener(ImagePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (ImagePagerAdapter.getListener(adapter) != null) {
            ImagePagerAdapter.getListener(adapter).onImageSelected(position);
        }
    }
}
