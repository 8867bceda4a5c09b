/*
 * Starts a frame animation when run; TutorialDialog posts it to an image view so the animation
 * starts from that view's message queue.
 */
package de.pelrozo.xconstruction.build;

import android.graphics.drawable.AnimationDrawable;

final class AnimationStarter implements Runnable {
  private final AnimationDrawable drawable;
  final TutorialDialog dialog;

  AnimationStarter(TutorialDialog dialog, AnimationDrawable drawable) {
    this.dialog = dialog;
    this.drawable = drawable;
  }

  @Override
  public final void run() { drawable.start(); }
}
