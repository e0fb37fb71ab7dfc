/*
 * Dialog button handler whose only effect is dismissing the dialog it was clicked in.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.SettingActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    final SettingActivity activity;

    public DismissDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
