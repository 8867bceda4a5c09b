/*
 * Dialog button handler that just dismisses its dialog; the developer activity it holds is never
 * touched.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class DeveloperDismissClickListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;

    DeveloperDismissClickListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        paramDialogInterface.dismiss();
    }
}
