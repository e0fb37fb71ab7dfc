/*
 * Dialog click handler whose body is empty; pressing its button runs nothing of its own besides
 * the dialog's built-in behaviour.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.BaseActivity;

public final class BaseDialogNoOpListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    public BaseDialogNoOpListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
