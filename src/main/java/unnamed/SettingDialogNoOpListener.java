package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.SettingActivity;

public final class SettingDialogNoOpListener implements DialogInterface.OnClickListener {

    final SettingActivity activity;

    public SettingDialogNoOpListener(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The click has no effect; the dialog and button index are ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
