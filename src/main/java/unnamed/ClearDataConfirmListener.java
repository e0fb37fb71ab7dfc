/*
 * Confirm handler that sets the app-wide clear flag first and then dismisses the dialog, so the
 * flag is already set by the time the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.SettingActivity;
import com.quarolio.rpt.utils.AppConfig;

public final class ClearDataConfirmListener implements DialogInterface.OnClickListener {

    final SettingActivity activity;

    public ClearDataConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.sIsClear = true;
        dialog.dismiss();
    }
}
