/*
 * Transparent activity that obtains one image from the camera or the media picker and saves it
 * through ImageSaveTask. The intent extras choose the source, defaulting to TYPE.CAMERA, and the
 * gallery slot index. A camera capture is written straight into a temporary file named from that
 * slot, so its result carries no Uri. A cancelled or unrecognised result ends the activity with
 * RESULT_CANCELED. On success it does not finish itself: it shows the progress bar and starts
 * ImageSaveTask, which can read the private fields through the static getters.
 */
package com.quarolio.rpt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import com.quarolio.rpt.R;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.FileHelper;

import java.io.File;

import unnamed.ImageSaveTask;

public class ImageSelectionActivity extends Activity {

    public static final String EXTRA_CAMERA_OR_ALBUM = "EXTRA_CAMERA_OR_ALBUM";
    public static final String EXTRA_CURRENT_SELECTION = "EXTRA_CURRENT_SELECTION";

    private ProgressBar progressBar;

    private int cameraOrAlbum;
    private int currentSelection;

    public static final int maxImageSize = 1500;
    public static final int jpegQuality = 80;

    /**
     * These ints are what callers put in EXTRA_CAMERA_OR_ALBUM; 0 is also the default when the
     * extra is missing.
     */
    public interface TYPE {
        public static final int CAMERA = 0;
        public static final int ALBUM = 1;
    }

    public static int getCameraOrAlbum(ImageSelectionActivity activity) {
        return activity.cameraOrAlbum;
    }

    public static int getCurrentSelection(ImageSelectionActivity activity) {
        return activity.currentSelection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window means only the progress bar shows over the previous screen while
        // the picker or camera is away.
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        if (getIntent().getExtras() == null) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        setContentView(R.layout.activity_image_selection);
        progressBar = (ProgressBar) findViewById(R.id.setting_location_progressor);
        cameraOrAlbum = getIntent().getExtras().getInt(EXTRA_CAMERA_OR_ALBUM, TYPE.CAMERA);
        currentSelection = getIntent().getExtras().getInt(EXTRA_CURRENT_SELECTION, 0);
        if (cameraOrAlbum == TYPE.CAMERA) {
            AppLog.e("takePicture");
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture intent is started only when some app can handle ACTION_IMAGE_CAPTURE.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                String tempFilePath = FileHelper.getTempImageFilePath(ImageSelectionActivity.this, currentSelection);
                // The target file is created first and its Uri passed as EXTRA_OUTPUT, so the
                // camera writes the full image to the slot's temporary path.
                FileHelper.makeFile(tempFilePath);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilePath)));
                startActivityForResult(takePictureIntent, 1);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    private void saveSelectedImage(Uri result) {
        AppLog.e("Save And Exis in ImageSelection");
        setupProgressbar(true);
        ImageSaveTask imageSaveTask = new ImageSaveTask(this, ImageSelectionActivity.this);
        imageSaveTask.execute(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request 1 is the camera, whose image already sits at the temporary path, hence null.
            // Request 2 is the picker, whose chosen image arrives as the result's data Uri.
            if (requestCode == 1) {
                saveSelectedImage(null);
            } else if (requestCode == 2) {
                saveSelectedImage(data.getData());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void setupProgressbar(boolean isShow) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the bar from layout, unlike INVISIBLE.
            progressBar.setVisibility(View.GONE);
        }
    }

}
