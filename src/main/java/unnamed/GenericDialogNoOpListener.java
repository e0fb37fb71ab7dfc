/*
 * Stateless dialog click handler whose onClick does nothing with the click.
 */
package unnamed;

import android.content.DialogInterface;

public final class GenericDialogNoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
