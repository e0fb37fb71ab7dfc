/*
 * Drives the background gallery end to end under Robolectric with native graphics. setUp walks
 * from the main screen through settings to the gallery, tapping the way a user does. The tests
 * then page with D-pad keys, choose a background, or fill a custom slot from the album or the
 * camera. Robolectric does not launch started activities, so each next screen is built by hand
 * from the intent the previous one started. The picture tests write a 40x20 JPEG whose EXIF marks
 * it rotate-90 and expect slot 5 to hold a 20x40 PNG. pickSource sets source and assertSavedTurned
 * reads it, so pickSource must run first.
 */
package com.quarolio.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.quarolio.rpt.activity.ImageGalleryActivity;
import com.quarolio.rpt.activity.ImageSelectionActivity;
import com.quarolio.rpt.activity.SettingActivity;
import com.quarolio.rpt.utils.AppPref;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import start.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private Host host;
    /**
     * Kept so a test can restart the main screen after the gallery finishes and check its
     * background.
     */
    private ActivityController<? extends Activity> main;
    private ActivityController<ImageGalleryActivity> gallery;
    /**
     * The gallery's request for a picture from the album or the camera.
     */
    private Intent source;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The main screen, then settings, then their background thumbnail, as a user gets there.
        main = host.launch();
        // pause().stop() puts the main screen where it would be behind settings; the first test
        // later calls restart() on it.
        main.get().findViewById(R.id.bt_setting).performClick();
        main.pause().stop();
        // getNextStartedActivity returns the intent the click started, so settings gets exactly
        // the extras the main screen sent.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.iv_panning_image_setting).performClick();
        settings.pause().stop().destroy();
        // The gallery is built from the intent settings started, so its opening page comes from
        // settings.
        gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        // Gives queued work on the host 100 ms before the tests look at the gallery's views.
        host.run(100);
    }

    @Test
    public void pagesThroughTheBackgroundsAndChoosesOneForTheMainScreen() throws Exception {
        View album = gallery.get().findViewById(R.id.ibImageAdd);
        View camera = gallery.get().findViewById(R.id.ibImageCamera);
        View select = gallery.get().findViewById(R.id.bSelectImage);
        // The gallery opens on page 0, a built-in background (slots 0 to 4 hold bundled assets),
        // so the album and camera buttons are off there.
        assertFalse(album.isEnabled());
        assertFalse(camera.isEnabled());

        // Five presses from page 0 reach page 5, the first custom slot.
        for (int i = 0; i < 5; i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // A custom slot: its picture may be replaced, but the empty template cannot be chosen.
        assertTrue(album.isEnabled());
        assertTrue(camera.isEnabled());
        // Enabled state also shows as alpha: the enabled album button is at 1 and the disabled
        // select button at 0.5.
        assertEquals(1f, album.getAlpha(), 0);
        assertFalse(select.isEnabled());
        assertEquals(0.5f, select.getAlpha(), 0);

        // Three presses back land on page 2, so choosing stores position 2.
        for (int i = 0; i < 3; i++) {
            press(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertFalse(album.isEnabled());
        assertTrue(select.isEnabled());
        select.performClick();
        assertEquals(2, AppPref.getPanningImageSelectPosition());
        assertTrue(gallery.get().isFinishing());

        ImageView background = (ImageView) main.get().findViewById(R.id.myPanningView);
        // The current drawable is kept so the loop below can tell when the main screen swaps in
        // the chosen picture.
        Object before = background.getDrawable();
        // restart().start().resume() is the return to the main screen once the gallery has
        // finished.
        main.restart().start().resume();
        // Each round lets both real time and the host's clock pass, up to 100 rounds, and ends as
        // soon as the drawable object changes.
        for (int i = 0; i < 100 && background.getDrawable() == before; i++) {
            Thread.sleep(50);
            host.run(50);
        }
        assertEquals(Color.rgb(0x7A, 0x3C, 0x5C), ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void albumPictureIsTurnedByItsExifAndStoredInItsSlot() throws Exception {
        // pickSource pages to slot 5, taps the album button and builds the selection screen from
        // the gallery's request.
        ActivityController<ImageSelectionActivity> selection = pickSource(R.id.ibImageAdd, ImageSelectionActivity.TYPE.ALBUM);
        ShadowActivity.IntentForResult pick = shadowOf(selection.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(host.app.getCacheDir(), "picked.jpg");
        writeTurnedPicture(picture);
        // Delivers RESULT_OK with the picture's Uri as data for the pick request, as if the album
        // had answered.
        shadowOf(selection.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertSavedTurned(selection);
    }

    @Test
    public void cameraPictureIsTurnedByItsExifAndStoredInItsSlot() throws Exception {
        // The device has a camera app.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Capture"));
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "camera.Capture"), capture);
        ActivityController<ImageSelectionActivity> selection = pickSource(R.id.ibImageCamera, ImageSelectionActivity.TYPE.CAMERA);
        ShadowActivity.IntentForResult camera = shadowOf(selection.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera is to write to the EXTRA_OUTPUT Uri the app chose, so the test writes the
        // picture there and returns null data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeTurnedPicture(new File(output.getPath()));
        shadowOf(selection.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertSavedTurned(selection);
    }

    @Test
    public void selectionStartedWithoutExtrasCloses() {
        // Built with no intent at all, the selection screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ImageSelectionActivity.class).setup().get().isFinishing());
    }

    /**
     * Sends a full key press, down then up, and runs the host for 1000 so the page change settles
     * before the next check.
     */
    private void press(int keyCode) {
        gallery.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        gallery.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.run(1000);
    }

    /**
     * On the first custom slot, page 5, taps the album or camera button.
     */
    private ActivityController<ImageSelectionActivity> pickSource(int button, int type) {
        for (int i = 0; i < 5; i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        gallery.get().findViewById(button).performClick();
        // Kept in source so assertSavedTurned can later hand the gallery a result for this same
        // request.
        source = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
        Intent intent = source;
        // A default of -1 makes a missing extra fail the check.
        assertEquals(type, intent.getIntExtra(ImageSelectionActivity.EXTRA_CAMERA_OR_ALBUM, -1));
        assertEquals(5, intent.getIntExtra(ImageSelectionActivity.EXTRA_CURRENT_SELECTION, -1));
        return Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup();
    }

    /**
     * A 40x20 JPEG whose EXIF says it is to be turned 90 degrees.
     */
    private static void writeTurnedPicture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The red fill gives plain content; the JPEG at quality 90 carries no orientation yet.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The EXIF orientation is added after compressing, and saveAttributes rewrites the file in
        // place.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /**
     * The picture lands in slot 5 as a 20x40 PNG, and the gallery shows it there.
     */
    private void assertSavedTurned(ActivityController<ImageSelectionActivity> selection) throws Exception {
        // Up to 100 rounds of 50 ms sleep plus 50 on the host, ending once the selection screen
        // finishes.
        for (int i = 0; i < 100 && !selection.get().isFinishing(); i++) {
            Thread.sleep(50);
            host.run(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(selection.get()).getResultCode());
        String slot = AppPref.getImageGalleryPath(5);
        assertTrue(slot, slot.startsWith("file://") && slot.endsWith("REAL_IMG_5.png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which gives the mime type and size without
        // decoding pixels.
        bounds.inJustDecodeBounds = true;
        byte[] png = Files.readAllBytes(new File(Uri.parse(slot).getPath()).toPath());
        BitmapFactory.decodeByteArray(png, 0, png.length, bounds);
        assertEquals("image/png", bounds.outMimeType);
        // 40x20 became 20x40: the pixels were turned as the EXIF said.
        assertEquals(20, bounds.outWidth);
        assertEquals(40, bounds.outHeight);

        // Hands the gallery the result of the saved request, as when the selection screen closes;
        // the gallery stays on page 5.
        shadowOf(gallery.get()).receiveResult(source, Activity.RESULT_OK, null);
        assertEquals(5, ((android.support.v4.view.ViewPager) gallery.get().findViewById(R.id.vpImageGallery)).getCurrentItem());
        // Paging right and back re-enters page 5; select is then enabled because the slot now
        // holds a saved picture instead of the template.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(gallery.get().findViewById(R.id.bSelectImage).isEnabled());
    }
}
