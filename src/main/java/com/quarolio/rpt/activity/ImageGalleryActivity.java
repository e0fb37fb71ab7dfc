/*
 * Lets the user browse panning backgrounds in a ViewPager and choose one. The page list is the
 * bundled asset URLs followed by four custom slots from AppPref, in the same slot numbering
 * KirinApp seeds on first run. Choosing stores the current page index, which MyActivity reads on
 * resume to load the image. The album and camera buttons open ImageSelectionActivity for a result,
 * and a successful result rebuilds the adapter so a new image appears without leaving the current
 * page. Static getters give listener classes access to the private views and adapter.
 */
package com.quarolio.rpt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.quarolio.rpt.R;
import com.quarolio.rpt.adapter.ImagePagerAdapter;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.AppPref;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;

import unnamed.GalleryImageSelectedListener;
import unnamed.GalleryPageChangeListener;
import unnamed.GalleryImageSelectedIgnoreListener;

public class ImageGalleryActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_IMG_POSITION = "EXTRA_IMG_POSITION";

    /**
     * One request code serves both launches of ImageSelectionActivity; onActivityResult reacts
     * only to this code with RESULT_OK.
     */
    private final int requestCode = 134;
    private int startPosition = 0;
    
    private ImagePagerAdapter pagerAdapter;
    private ImageButton albumButton;
    private ImageButton cameraButton;
    private Button selectButton;
    private ViewPager viewPager;

    public static ImageButton getAlbumButton(ImageGalleryActivity activity) {
        return activity.albumButton;
    }

    public static ImageButton getCameraButton(ImageGalleryActivity activity) {
        return activity.cameraButton;
    }

    public static ImagePagerAdapter getPagerAdapter(ImageGalleryActivity activity) {
        return activity.pagerAdapter;
    }

    public static Button getSelectButton(ImageGalleryActivity activity) {
        return activity.selectButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra or an absent bundle leaves the pager on page 0.
            startPosition = getIntent().getExtras().getInt(EXTRA_IMG_POSITION, 0);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.vpImageGallery);
        albumButton = (ImageButton) findViewById(R.id.ibImageAdd);
        cameraButton = (ImageButton) findViewById(R.id.ibImageCamera);
        selectButton = (Button) findViewById(R.id.bSelectImage);
        selectButton.setOnClickListener(this);
        
        // Both buttons start disabled and at half opacity; the static getters let outside
        // listeners reach them.
        albumButton.setEnabled(false);
        cameraButton.setEnabled(false);
        
        albumButton.setAlpha(0.5f);
        cameraButton.setAlpha(0.5f);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        pagerAdapter = new ImagePagerAdapter(this, loadImagePaths(), new GalleryImageSelectedListener(this));
        viewPager.setAdapter(pagerAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.vpIndicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new GalleryPageChangeListener(this));
        // Passing false skips the scroll animation, so the pager opens directly on the requested
        // page.
        viewPager.setCurrentItem(startPosition, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        // super's result is returned even after handling home, so the item still travels up the
        // normal menu chain.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one path per page. With three asset names the list holds seven entries: indices 0 to
     * 2 are asset URLs and 3 to 6 come from AppPref.getImageGalleryPath(3) to (6). The loop starts
     * at the asset count so custom slots use the same indices they were saved under.
     */
    private ArrayList<String> loadImagePaths() {
        ArrayList<String> imagePaths = new ArrayList<String>();

        String[] imageFileNames = getResources().getStringArray(R.array.panning_names);
        for (String fileName : imageFileNames) {
            imagePaths.add("file:///android_asset/" + fileName);
        }

        for (int i = imageFileNames.length; i < imageFileNames.length + 4; i++) {
            String custom = AppPref.getImageGalleryPath(i);
            if (new File(custom).exists()) {
                imagePaths.add(custom);
            } else {
                imagePaths.add(AppPref.getImageGalleryPath(i));
            }
        }

        return imagePaths;
    }

    /**
     * Left and right page through the gallery and report the key as handled by returning true,
     * without calling super; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            status = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            status = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            break;
        default:
            status = super.onKeyDown(keyCode, event);
            break;
        }
        return status;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            AppLog.e("OnActivityResult");
            // The page index is read before the adapter is replaced and restored afterwards
            // without animation. The new adapter gets GalleryImageSelectedIgnoreListener instead
            // of the listener used in onCreate.
            int currentItem = viewPager.getCurrentItem();
            pagerAdapter = new ImagePagerAdapter(this, loadImagePaths(), new GalleryImageSelectedIgnoreListener(this));
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentItem, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibImageAdd:
            AppLog.d("Album Select");
            Intent intent = new Intent(ImageGalleryActivity.this, ImageSelectionActivity.class);
            // The current page index travels as EXTRA_CURRENT_SELECTION; ImageSelectionActivity
            // uses it to name its temporary camera file.
            intent.putExtra(ImageSelectionActivity.EXTRA_CAMERA_OR_ALBUM, ImageSelectionActivity.TYPE.ALBUM);
            intent.putExtra(ImageSelectionActivity.EXTRA_CURRENT_SELECTION, viewPager.getCurrentItem());
            startActivityForResult(intent, requestCode);
            break;
        case R.id.ibImageCamera:
            AppLog.d("Camera Select");
            Intent cameraIntent = new Intent(ImageGalleryActivity.this, ImageSelectionActivity.class);
            cameraIntent.putExtra(ImageSelectionActivity.EXTRA_CAMERA_OR_ALBUM, ImageSelectionActivity.TYPE.CAMERA);
            cameraIntent.putExtra(ImageSelectionActivity.EXTRA_CURRENT_SELECTION, viewPager.getCurrentItem());
            startActivityForResult(cameraIntent, requestCode);
            break;
        case R.id.bSelectImage:
            AppLog.d("Pic Select : " + viewPager.getCurrentItem());
            // Only the page index is stored; MyActivity.onResume maps it back to a path through
            // AppPref.getImageGalleryPath. The activity closes with no transition animation.
            AppPref.setPanningImageSelectPosition(viewPager.getCurrentItem());
            ImageGalleryActivity.this.finish();
            ImageGalleryActivity.this.overridePendingTransition(0, 0);
            break;
        default:
            break;
        }
    }
}
