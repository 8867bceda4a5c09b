/*
 * Completes image placement in the developer editor: the first pending point gives the position,
 * the picked choice the image string, and the brush decides foreground; then points are cleared
 * and the view redrawn.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

import de.pelrozo.xconstruction.level.Image;
import de.pelrozo.xconstruction.level.Point2D;

final class DeveloperImageListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final String[] choices;

    DeveloperImageListener(DeveloperAct paramDeveloperAct, String[] choices) {
        this.activity = paramDeveloperAct;
        this.choices = choices;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // pendingPoints needs at least one point or get(0) throws; the flag is true only when the
        // brush is eImageFg.
        this.activity.level.addImage(new Image(
            (Point2D) this.activity.pendingPoints.get(0), choices[paramInt], 
            this.activity.brushEntity == DeveloperAct.DevEntity.eImageFg));
        // Cleared after use so the next placement starts from an empty point list.
        this.activity.pendingPoints.clear();
        paramDialogInterface.cancel();
        this.activity.developerView.invalidate();
    }
}
