/*
 * Dialog that looks up its OK button by id and gives it a listener that cancels this dialog.
 */
package de.pelrozo.xconstruction;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import de.pelrozo.xconstructionfull.R;

final class CrossConstructDemoFinishedDialog extends Dialog {
    final CrossConstruct activity;

    CrossConstructDemoFinishedDialog(CrossConstruct paramCrossConstruct, Context paramContext)
    {
        super(paramContext);
        this.activity = paramCrossConstruct;
    }

    /**
     * Runs on every focus change, gaining or losing, and each time replaces the button's listener
     * with a new one; the button must already be in the content view or the lookup gives null.
     */
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        ((Button) findViewById(R.id.button_ok))
         .setOnClickListener(new CrossConstructDemoFinishedOkListener(this));
    }

}
