/*
 * Toggle button that draws a red integer over its normal face near the top-left corner; setNumber
 * sets the value, and values of 10000 or more are not drawn.
 */
package de.pelrozo.xconstruction.build;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A special Class to display toggle buttons with overlayed numbers.
 */
public class NrToggleButton extends ToggleButton {
  
  private Paint paint = new Paint();
  private int number = 666;
  
  private float dpToPx(float dp) {
    Resources r = getContext().getResources();
    // Rounds to the nearest whole pixel: a density of 1.5 and 14 dp give 21.5, which truncates to
    // 21.
    float px = (int) (r.getDisplayMetrics().density * dp + 0.5f);
    return px;
  }
  
  public NrToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.RED);
    paint.setTextSize(dpToPx(14));
  }
  
  public final void setNumber(int nr) {
    number = nr;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (number < 10000) {
      // The text is drawn after super.onDraw so it stays on top of the button's own face.
      canvas.drawText(Integer.toString(number), dpToPx(5), dpToPx(16), paint);
    }
  }

}
