/*
 * Background task that copies a picked or captured image into the current selection slot's real
 * image file: it reads the source orientation, decodes the image rotated by that angle within the
 * max size, and saves it at the activity's JPEG quality. onRun's boolean result drives onSuccess,
 * which records the path and returns RESULT_OK or RESULT_CANCELED, then finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quarolio.rpt.activity.ImageSelectionActivity;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.BitmapHelper;
import com.quarolio.rpt.utils.FileHelper;
import com.quarolio.rpt.utils.SimpleAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;

public final class ImageSaveTask extends SimpleAsyncTask {

    final ImageSelectionActivity activity;

    public ImageSaveTask(ImageSelectionActivity activity, Activity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    /**
     * params[0] is a Uri that may be null only for TYPE.CAMERA, since otherwise its file path is
     * looked up. Returns false if decoding or saving fails.
     */
    @Override
    protected final Object onRun(Object[] params) {

        Uri fromUri = (Uri) params[0];
        AppLog.e("Run");
        int orientation = 0;
        // The camera reads the orientation from this index's temp file; the album reads it from the
        // file the Uri points to.
        if (ImageSelectionActivity.getCameraOrAlbum(activity) == ImageSelectionActivity.TYPE.CAMERA) {
            orientation = BitmapHelper.getImageOrientation(getActivity(), FileHelper.getTempImageFilePath(getActivity(), ImageSelectionActivity.getCurrentSelection(activity)));
        } else {
            File imageFile = new File(FileHelper.getRealPathFromURI(getActivity(), fromUri));
            orientation = BitmapHelper.getImageOrientation(getActivity(), imageFile.getPath());
        }
        String realImageFilePath = FileHelper.getRealImageFilePath(getActivity(), ImageSelectionActivity.getCurrentSelection(activity));
        FileHelper.makeFile(realImageFilePath);

        // A null Uri means the camera case, so decoding falls back to the current selection's temp
        // file, the same file the orientation was read from.
        Uri imageUri = fromUri == null ? Uri.fromFile(new File(FileHelper.getTempImageFilePath(getActivity(), ImageSelectionActivity.getCurrentSelection(activity)))) : fromUri;
        // Both size bounds use maxImageSize, and the rotation angle comes from the orientation
        // read above.
        Bitmap resultBitmap = BitmapHelper.decodeFromUri(getActivity(), imageUri, ImageSelectionActivity.maxImageSize, ImageSelectionActivity.maxImageSize, BitmapHelper.getAngleFromOrientation(orientation), false);
        boolean saveSuccess = false;
        // A null bitmap leaves saveSuccess false, which onSuccess turns into RESULT_CANCELED.
        if (resultBitmap != null) {
            saveSuccess = BitmapHelper.saveBitmapToFile(getActivity(), resultBitmap, realImageFilePath, ImageSelectionActivity.jpegQuality);
            // The bitmap is recycled right after saving and must not be used past this point.
            resultBitmap.recycle();
            AppLog.e("bitmap != null " + saveSuccess);
        } else {

            AppLog.e("bitmap == null");
        }
        return saveSuccess;
    }

    @Override
    protected final void onSuccess(Object result) {
        Boolean publishSuccess = (Boolean) result;
        activity.setupProgressbar(false);
        if (publishSuccess) {
            // The stored gallery path is the real file path prefixed with FILE_PREFIX, keyed by
            // the current selection index.
            AppPref.setImageGalleryPath(ImageSelectionActivity.getCurrentSelection(activity), FileHelper.FILE_PREFIX + FileHelper.getRealImageFilePath(getActivity(), ImageSelectionActivity.getCurrentSelection(activity)));
            AppLog.e(AppPref.getImageGalleryPath(ImageSelectionActivity.getCurrentSelection(activity)));
            Picasso picasso = Picasso.with(getActivity());
            // The same path is rewritten on each save for a slot, so Picasso's cache is cleared to
            // keep it from serving the previous image.
            PicassoTools.clearCache(picasso);
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

}
