/*
 * Dialog that steps through tutorial pages from startStep to lastStep. The first focus change
 * shows the start page, and each page's button calls showStep through TutorialClickListener. The
 * dialog dismisses once the step passes lastStep or has no page.
 */
package de.pelrozo.xconstruction.build;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import de.pelrozo.xconstructionfull.R;

public final class TutorialDialog extends Dialog {

  private int currentStep = 0;
  private int startStep = 0;
  private int lastStep = 0;

  public TutorialDialog(Context context, int startStep, int lastStep) {
    super(context);
    currentStep = startStep;
    this.startStep = startStep;
    this.lastStep = lastStep;
  }

  /**
   * Shows the page for currentStep, then increments it. Only steps 1 to 3 have pages. With
   * startStep 1 and lastStep 2: focus shows page 1, the first click shows page 2, and the second
   * click dismisses.
   */
  final void showStep() {
    if (currentStep > lastStep) dismiss();
    else switch (currentStep) {
      case 1:
        this.setTitle(R.string.tutorial1_title);
        this.setContentView(R.layout.tutorial1_dialog);
        ImageView view = (ImageView)this.findViewById(R.id.tutorial_image);
        AnimationDrawable drawable = (AnimationDrawable) view.getDrawable();
        // The animation is started from a posted Runnable rather than directly here, so start runs
        // later from the view's message queue.
        view.post(new AnimationStarter(this, drawable));
        Button button = (Button)this.findViewById(R.id.tutorial_button);
        button.setOnClickListener(nextListener);
        break;
      case 2:
        this.setTitle(R.string.tutorial2_title);
        this.setContentView(R.layout.tutorial2_dialog);
        button = (Button)this.findViewById(R.id.tutorial_button);
        button.setOnClickListener(nextListener);
        break;
      case 3:
      	this.setTitle(R.string.tutorial3_title);
        this.setContentView(R.layout.tutorial3_dialog);
        button = (Button)this.findViewById(R.id.tutorial_button);
        button.setOnClickListener(nextListener);
      	break;
      default:
      	dismiss();
      	// Returning here skips the increment, so a step with no page dismisses without advancing.
      	return;
    }
    ++currentStep;
  }

  View.OnClickListener nextListener = new TutorialClickListener(this);

  @Override 
  public void onWindowFocusChanged (boolean hasFocus){
    super.onWindowFocusChanged(hasFocus);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = ViewGroup.LayoutParams.FILL_PARENT;
    getWindow().setAttributes(params);
    // Only the first focus change shows startStep, so losing and regaining focus keeps the step.
    if (currentStep == startStep) showStep();
  }
}
