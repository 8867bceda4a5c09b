/*
 * Button click handler that moves the owning TutorialDialog to its next page by calling showStep.
 */
package de.pelrozo.xconstruction.build;

import android.view.View;

final class TutorialClickListener implements View.OnClickListener {
  final TutorialDialog dialog;

  TutorialClickListener(TutorialDialog dialog) { this.dialog = dialog; }

  @Override
  public final void onClick(View v) { dialog.showStep(); }
}
