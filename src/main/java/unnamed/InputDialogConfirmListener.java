/*
 * Positive-button handler that reads the edit field's text only when clicked, so edits made while
 * the dialog was open are included, and passes that string with the dialog to onPositive.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quarolio.rpt.utils.DialogHelper;

public final class InputDialogConfirmListener implements DialogInterface.OnClickListener {

    private final EditText editText;
    private final DialogHelper.OnSimpleInputDialogCallback callback;

    public InputDialogConfirmListener(EditText editText, DialogHelper.OnSimpleInputDialogCallback callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String newValue = editText.getText().toString();
        callback.onPositive(dialog, newValue);
    }
}
