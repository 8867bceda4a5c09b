/*
 * Button handler that only dismisses the dialog; neither the stored activity nor the which
 * argument is used.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class DeveloperCancelDialogListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;

    DeveloperCancelDialogListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        paramDialogInterface.dismiss();
    }
}
