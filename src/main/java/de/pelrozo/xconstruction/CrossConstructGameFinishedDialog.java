/*
 * Dialog that, on each window focus change, finds its OK button by id and attaches a fresh
 * CrossConstructGameFinishedOkListener bound to this dialog.
 */
package de.pelrozo.xconstruction;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import de.pelrozo.xconstructionfull.R;

final class CrossConstructGameFinishedDialog extends Dialog
{
    final CrossConstruct activity;

	CrossConstructGameFinishedDialog(CrossConstruct paramCrossConstruct, Context paramContext)
	{
		super(paramContext);
		this.activity = paramCrossConstruct;
	}

    /**
     * Runs both when focus is gained and when it is lost; if no view with that id is in the
     * content, the cast result is null and the call throws.
     */
    public final void onWindowFocusChanged(boolean hasFocus)
    {
      ((Button)findViewById(R.id.button_ok))
    .setOnClickListener(new CrossConstructGameFinishedOkListener(this));
    }

}
