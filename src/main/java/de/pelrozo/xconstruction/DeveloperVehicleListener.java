/*
 * Places a vehicle in the developer editor at the first pending point, built with the picked
 * choice string, then clears the points, cancels the dialog and redraws.
 */
package de.pelrozo.xconstruction;

import android.content.DialogInterface;

import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Vehicle;

final class DeveloperVehicleListener implements DialogInterface.OnClickListener {
    final DeveloperAct activity;
    private final String[] choices;

    DeveloperVehicleListener(DeveloperAct paramDeveloperAct, String[] choices) {
        this.activity = paramDeveloperAct;
        this.choices = choices;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // With no pending point, get(0) throws before anything is added to the level.
        activity.level.addVehicle(new Vehicle(
        		(Point2D) activity.pendingPoints.get(0), choices[paramInt]));
          // Clearing here means each vehicle placement consumes the points collected for it.
          this.activity.pendingPoints.clear();
          paramDialogInterface.cancel();
          this.activity.developerView.invalidate();
    }
}
