package de.pelrozo.xconstruction;

import android.content.DialogInterface;

final class DeveloperEntityChoiceListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;

    DeveloperEntityChoiceListener(DeveloperAct paramDeveloperAct)
    {
        this.activity = paramDeveloperAct;
    }

    /**
     * The picker lists the entities in DevEntity's order, so the chosen index is the brush.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Adding or reordering DevEntity constants changes which entity each picker row selects.
        this.activity.brushEntity = DeveloperAct.DevEntity.values()[paramInt];
        paramDialogInterface.dismiss();
    }
}
