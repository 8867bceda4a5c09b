/*
 * Dialog click handler with an empty body, so a click leaves the developer activity unchanged.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class DeveloperIgnoreClickListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;

    DeveloperIgnoreClickListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
