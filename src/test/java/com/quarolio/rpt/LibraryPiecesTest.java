/*
 * Checks two helpers on their own. The DialogHelper input dialog must pass the typed text to its
 * callback only when OK is pressed. The RoundedTransformation nested in SettingActivity is run on
 * a red bitmap and checked for pixels inside and outside its inset, rounded shape.
 */
package com.quarolio.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.quarolio.rpt.activity.SettingActivity$RoundedTransformation;
import com.quarolio.rpt.utils.DialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {
    /**
     * Written only by the callback lambda; it stays null until a positive click reaches the
     * callback.
     */
    private String entered;

    @Test
    public void inputDialogHandsTheTypedTextToItsCallbackOnOkOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper.OnSimpleInputDialogCallback callback = (dialog, text) -> entered = text;

        AlertDialog dialog = DialogHelper.showSimpleInputDialog(activity, "Calibrate", "Reference values", callback);
        // getView returns the view set on the dialog, here the input field whose hint is checked.
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("temp,humidity", field.getHint().toString());
        field.setText("21.5,40");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted, so the null check isn't passed
        // just because handling is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(entered);

        // A second dialog is shown for the OK path, reusing the same callback.
        dialog = DialogHelper.showSimpleInputDialog(activity, "Calibrate", "Reference values", callback);
        ((EditText) shadowOf(dialog).getView()).setText("21.5,40");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21.5,40", entered);
    }

    @Test
    public void roundedTransformationCutsTheCornersInsideTheMargin() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // With radius 20 and margin 4: x=2 lies in the margin and is clear, x=5 lies inside and is
        // red, and (6,6) falls in the cut corner of the rounded shape that starts at 4.
        SettingActivity$RoundedTransformation rounded = new SettingActivity$RoundedTransformation(null, 20, 4);

        Bitmap output = rounded.transform(source);
        // transform recycles its input, so a caller must use only the returned bitmap.
        assertTrue(source.isRecycled());
        assertEquals(Color.RED, output.getPixel(100, 50));
        assertEquals(Color.RED, output.getPixel(5, 50));
        assertEquals(Color.TRANSPARENT, output.getPixel(2, 50));
        assertEquals(Color.TRANSPARENT, output.getPixel(6, 6));
        // Picasso caches by key: another radius is another picture.
        assertNotEquals(rounded.key(), new SettingActivity$RoundedTransformation(null, 10, 4).key());
    }
}
