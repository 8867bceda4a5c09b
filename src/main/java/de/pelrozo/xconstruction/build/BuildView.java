/*
 * Draws a construction level in world coordinates through Camera2D. It draws layers in this order,
 * so later ones cover earlier ones: an optional background with shade dots down to the ground,
 * back images, rails, joint markers, girders, concrete, ropes, inner joint markers, front images,
 * highlighted points, bases, a drag line with an endpoint ring, and a hand cursor. Callers push
 * state through the setters and onDraw only reads it. onDraw dereferences level, and groundLookup
 * whenever a background is present, so both must be set before the view draws. setLevel and
 * updateScale load the background at a scale chosen from Preferences and size the camera world to
 * match.
 */
package de.pelrozo.xconstruction.build;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import de.pelrozo.xconstruction.BmpContainer;
import de.pelrozo.xconstruction.Camera2D;
import de.pelrozo.xconstruction.GroundLookup;
import de.pelrozo.xconstruction.Preferences;
import de.pelrozo.xconstruction.Version;
import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Concrete;
import de.pelrozo.xconstruction.level.Girder;
import de.pelrozo.xconstruction.level.Image;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Rope;
import de.pelrozo.xconstructionfull.R;

import java.util.Collection;
import java.util.Set;
import java.util.Vector;

public class BuildView extends View {
  private Camera2D camera = new Camera2D();
  private Level level;
  private Bitmap background = null;
  /**
   * Factor from background bitmap pixels to world units, passed as an int to BmpContainer; it is 2
   * in reduced-resolution mode and 1 otherwise.
   */
  private float bitmapScale = 1.0f;
  /**
   * Cleared for backgrounds whose name contains "Draft"; such a background is drawn unscaled at
   * the origin instead of stretched.
   */
  private boolean scaleBackground = true;
  /**
   * Canvas scale used while drawing level images; positions are divided by it first, so images
   * still land at their world positions.
   */
  private float viewScale = 1.0f;
  private Set highlighted = null;
  private Vector railJoints = null;
  private Vector concreteJoints = null;
  private Point dragStart = null;
  private Point dragEnd = null;
  /**
   * Starts at x -1000 so the hand is hidden; the hand is drawn only while cursor.x is above -100,
   * so callers hide it by setting x below that.
   */
  private PointF cursor = new PointF(-1000, 0);
  private Bitmap helpingHand = null;
  private int dragColor = Color.CYAN;
  private GroundLookup groundLookup = null;

  /**
   * Converts dp to screen pixels with the display metrics; onDraw then turns the result into world
   * lengths through the camera, so the drag ring keeps its on-screen size.
   */
  private float dpToPx(float dp) {
    Resources r = getResources();
    float px = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    return px;
  }  

  public BuildView(Context context, AttributeSet attrs) {
    super(context, attrs);
    camera.setZoom(1000);
    helpingHand = BitmapFactory.decodeResource(getResources(), R.drawable.helping_hand);
    // Both scales start at 1, so this reloads only when reduced resolution is on, and with no
    // level yet rebuildBackground does nothing.
    updateScale(new Preferences(context));
  }

  /**
   * Loads the level's background at the current bitmapScale and sets the camera world to the
   * bitmap size times that scale: for example, a 512x256 bitmap at scale 2 gives a 1024x512 world.
   * With no level nothing happens, and a missing bitmap leaves the world size as it was.
   */
  private void rebuildBackground() {
    if (level != null) {
      String filename = level.getBackground();
      background = BmpContainer.getBitmap(filename, (int)bitmapScale);
	  if (level.getBackground().contains("Draft")) scaleBackground = false;
      if (background != null) camera.setWorldSize(((float)background.getWidth())*bitmapScale, 
                                    ((float)background.getHeight())*bitmapScale);
    }
  }
  
  public final Camera2D getCamera() {
    return camera;
  }

  public final void setCursor(float x, float y) {
    cursor.x = x;
    cursor.y = y;
  }

  public final void setDrag(Point dragStart, Point dragEnd, int color) {
    this.dragStart = dragStart;
    this.dragEnd = dragEnd;
    dragColor = color;
  }
  
  public final void setGroundLookup(GroundLookup groundLookup) {
    this.groundLookup = groundLookup;
  }
  
  /**
   * Reduced resolution doubles both scales. The bitmap cache is cleared and the background
   * reloaded only when a scale actually changes, so repeated calls with the same preference do no
   * work.
   */
  public final void updateScale(Preferences p) {
    float oldBitmapScale = bitmapScale;
    float oldViewScale = viewScale;
    bitmapScale = 1.0f;
    viewScale = 1.0f;
    if (p.isReducedRes()) {
      bitmapScale = 2.0f;
      viewScale = 2.0f;
    }
    if (bitmapScale != oldBitmapScale || viewScale != oldViewScale) {
      BmpContainer.clear();
      rebuildBackground();
    }
  }

  public final void setLevel(Level level) {
    this.level = level;
    rebuildBackground();
  }

  public final void setHighlighted(Set highlighted) {
    this.highlighted = highlighted;
  }

  public final void setMarkers(Vector railJoints, Vector concreteJoints) {
    this.railJoints = railJoints;
    this.concreteJoints = concreteJoints;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The screen size is refreshed on every frame so the camera follows layout changes; after
    // applyTo, all drawing below is in world coordinates.
    camera.setScreenSize(getWidth(), getHeight());
    camera.applyTo(canvas);

    Paint paint = new Paint();

    // A recycled bitmap cannot be drawn, so it is treated as if there were no background.
    if (background != null && !background.isRecycled()) {
  //  Draw background only if there is one
      paint.setFilterBitmap(false);
      RectF visible = new RectF();
      camera.getVisibleRect(visible);
      Rect bounds = new Rect();
      visible.roundOut(bounds);
	  if (scaleBackground == true) {
	      // Integer division happens before the float conversion, so a bounds.left of 7 gives 3,
	      // not 3.5.
	      float left = bounds.left/2;
	      float top = bounds.top/2;
	      RectF target = new RectF(left, top,
	                               left + ((float)background.getWidth())*
	                                 bitmapScale,
	                               top + ((float)background.getHeight())*
	                                 bitmapScale);
	      // The whole bitmap is stretched to bitmapScale times its size, so at scale 2 a bitmap
	      // 400 pixels wide covers 800 world units.
	      Rect source = new Rect(0, 0, background.getWidth(),
	                             background.getHeight());
          canvas.drawBitmap(background, source, target, paint);
        }
        	else {
          canvas.drawBitmap(background, 0, 0, paint);
        }
        paint.setColor(Color.argb(150, 0, 0, 0));
        // Snapping the visible bounds to grid lines keeps the shade dots aligned with the level
        // grid at any scroll position.
        bounds.left = Level.toPixel(Level.toGridIndex(bounds.left));
        bounds.right = Level.toPixel(Level.toGridIndex(bounds.right));
        bounds.top = Level.toPixel(Level.toGridIndex(bounds.top));
        bounds.bottom = Level.toPixel(Level.toGridIndex(bounds.bottom));
        int cGrid = Level.getGridSize();
        for (int i = bounds.left; i <= bounds.right; i+=cGrid) {
          // For each grid column, dots run from the top of the view to that column's ground height
          // in pixels. The height is clamped to the bottom edge so no dots go past the view.
          int h = (int)groundLookup.getHeight(
              (float)Level.toGridIndex(i));
          h = Level.toPixel(h);
          if (h > bounds.bottom) h = bounds.bottom;
          for (int j = bounds.top; j <= h; j+=cGrid) {
            canvas.drawPoint(i, j, paint);
          }
        }
      }

    Paint m_paint = new Paint();
    m_paint.setFilterBitmap(false);
    // At viewScale 2, an image at pixel 100 is placed at 50 on a canvas scaled by 2, which lands
    // it back at 100 and draws its bitmap twice as large.
    canvas.save();
    canvas.scale(viewScale, viewScale);
    for (Image image : (Collection<Image>) level.getImages()) {
      // Only back images are drawn here; foreground images are drawn later, over the structure.
      if (!image.isForeground()) {
        int x = (int)(Level.toPixel(image.getX())/viewScale);
        int y = (int)(Level.toPixel(image.getY())/viewScale);
        Bitmap b = BmpContainer.getBitmap(image.getImage(),
                                                    (int)viewScale);
        if (b != null) canvas.drawBitmap(b, x, y, m_paint); 
      }
    }
    canvas.restore();
	//Levelboden Rails
    m_paint.setColor(Color.DKGRAY);
    m_paint.setAntiAlias(true);
    m_paint.setStrokeWidth(6.0f);
    for (Rail rail : (Collection<Rail>) level.getRails()) {
      canvas.drawLine(Level.toPixel(rail.getX1()),
                      Level.toPixel(rail.getY1()),
                      Level.toPixel(rail.getX2()),
                      Level.toPixel(rail.getY2()),
                      m_paint);
    }
    // Draw marker
    if (railJoints != null) {
      m_paint.setAntiAlias(true);
      m_paint.setColor(Color.BLACK);
      // A radius of 8.25 is larger than the 7.5 gray circle drawn after the ropes, which leaves a
      // black ring around each rail joint.
      float f = 8.25f;
    for (Point2D p : (Vector<Point2D>) railJoints) {
      int x = Level.toPixel(p.x);
      int y = Level.toPixel(p.y);
      canvas.drawCircle(x,
                        y,
                        f, m_paint);
    }
  }
    if (concreteJoints != null) {
      m_paint.setAntiAlias(true);
      m_paint.setColor(Color.BLACK);
      // A half-size of 10.5 is larger than the 9.3 inner square drawn later, so each concrete
      // joint shows a black frame.
      float f = 10.5f;
    for (Point2D p : (Vector<Point2D>) concreteJoints) {
      float x = Level.toPixel(p.x);
      float y = Level.toPixel(p.y);
      canvas.drawRect(x - f, y - f,
                      x + f, y + f,
                      m_paint);
    }
  }

//Balken Material Stahlstrupper
    Paint girderFill = new Paint();
    girderFill.setColor(Color.GRAY); 
    girderFill.setStrokeWidth(6.0f);
    girderFill.setStrokeCap(Paint.Cap.ROUND);
    girderFill.setAntiAlias(true);
    Paint girderOutline = new Paint();
    girderOutline.setColor(Color.BLACK); 
    girderOutline.setStrokeWidth(7.5f);
    girderOutline.setStrokeCap(Paint.Cap.ROUND);
    girderOutline.setAntiAlias(true);
    for (Girder girder : (Collection<Girder>) level.getGirders()) {
      int x0 = Level.toPixel(girder.getX1());
      int y0 = Level.toPixel(girder.getY1());
      int x1 = Level.toPixel(girder.getX2());
      int y1 = Level.toPixel(girder.getY2());
      // The wider black line goes first and the gray one over it; widths of 7.5 and 6.0 leave a
      // 0.75-unit outline on each side.
      canvas.drawLine(x0, y0, x1, y1, girderOutline);
      canvas.drawLine(x0, y0, x1, y1, girderFill);
    }

//Balken Material Beton
	Paint concreteFill = new Paint();
    concreteFill.setColor(0xFFAAAAB9); 
    concreteFill.setStrokeWidth(11.4f);
    // Square caps extend each end by half the stroke width, so concrete beams reach 5.7 units past
    // their end points, while girders get round ends.
    concreteFill.setStrokeCap(Paint.Cap.SQUARE);
    concreteFill.setAntiAlias(true);
    Paint concreteOutline = new Paint();
    concreteOutline.setColor(0xFF111111); 
    concreteOutline.setStrokeWidth(13.8f);
    concreteOutline.setStrokeCap(Paint.Cap.SQUARE);
    concreteOutline.setAntiAlias(true);
    for (Concrete concrete : (Collection<Concrete>) level.getConcretes()) {
      int x0 = Level.toPixel(concrete.getX1());
      int y0 = Level.toPixel(concrete.getY1());
      int x1 = Level.toPixel(concrete.getX2());
      int y1 = Level.toPixel(concrete.getY2());
      // The outline goes under the fill here too; 13.8 minus 11.4 leaves a 1.2-unit dark border on
      // each side.
      canvas.drawLine(x0, y0, x1, y1, concreteOutline);
      canvas.drawLine(x0, y0, x1, y1, concreteFill);
    }

//Seil
    m_paint.setColor(Color.DKGRAY);
    m_paint.setStrokeWidth(3.75f);
    m_paint.setStrokeCap(Paint.Cap.ROUND);
    m_paint.setAntiAlias(true);
    for (Rope rope : (Collection<Rope>) level.getRopes()) {
      canvas.drawLine(Level.toPixel(rope.getX1()),
                      Level.toPixel(rope.getY1()),
                      Level.toPixel(rope.getX2()),
                      Level.toPixel(rope.getY2()),
                      m_paint);
    }
	//Seil Marker
	    if (railJoints != null) {
      m_paint.setAntiAlias(true);
      m_paint.setColor(Color.GRAY);
      // These inner markers are drawn after the ropes, so joints sit on top of rope ends.
      float f = 7.5f;
    for (Point2D p : (Vector<Point2D>) railJoints) {
      int x = Level.toPixel(p.x);
      int y = Level.toPixel(p.y);
      canvas.drawCircle(x,
                        y,
                        f, m_paint);
    }
  }
  if (concreteJoints != null) {
      m_paint.setAntiAlias(true);
      m_paint.setColor(0xFFAAAAB9);
      float f=9.3f;
    for (Point2D p : (Vector<Point2D>) concreteJoints) {
      float x = Level.toPixel(p.x);
      float y = Level.toPixel(p.y);
      canvas.drawRect(x - f, y - f,
                      x + f, y + f,
                      m_paint);
    }
  }
	//Karte
    Paint m2_paint = new Paint();
    m2_paint.setFilterBitmap(false); 
    canvas.save();
    canvas.scale(viewScale, viewScale);
    for (Image image : (Collection<Image>) level.getImages()) {
      // Foreground images come after all structure so they cover it.
      if (image.isForeground()) {
        int x = (int)(Level.toPixel(image.getX())/viewScale);
        int y = (int)(Level.toPixel(image.getY())/viewScale);
        Bitmap b = BmpContainer.getBitmap(image.getImage(),
                                                    (int)viewScale);
        if (b != null) {
          canvas.drawBitmap(b, x, y, m2_paint); 
        }
      }
    }
    canvas.restore();
//Object
    if (highlighted != null) {
      m2_paint.setColor(Color.YELLOW);
    for (Point2D p : (Set<Point2D>) highlighted) {
      int x = Level.toPixel(p.x);
      int y = Level.toPixel(p.y);
	  float f = 6.0f;
      canvas.drawCircle(x, y, f, m2_paint);
    }
  }
	//Flecke
    m2_paint.setAntiAlias(true);
    // Each base is a 15-unit black square with a 12-unit white square inside it, leaving a
    // 1.5-unit black frame.
    for (Base base : (Collection<Base>) level.getBases()) {
      int x = Level.toPixel(base.getX());
      int y = Level.toPixel(base.getY());
      float f = 7.5f;
      float f2 = 6.0f;
      m2_paint.setColor(Color.BLACK);
      canvas.drawRect(x - f, y - f, x + f, y + f, m2_paint);
      m2_paint.setColor(Color.WHITE);
      canvas.drawRect(x - f2, y - f2, x + f2, y + f2, m2_paint);
    }
    // Hand visibility is decided once here, and the hand at the end uses the same test, so the
    // endpoint ring and the hand cursor never show together.
    boolean drawHand = (helpingHand != null && cursor.x > -100);
//Rails Punkte
    if (dragStart != null && dragEnd != null && !dragStart.equals(dragEnd)) {
      // STROKE style keeps the endpoint circles below hollow rings.
      m2_paint.setStyle(Paint.Style.STROKE);
      m2_paint.setAntiAlias(true);
      int x0 = dragStart.x;
      int y0 = dragStart.y;
      int x1 = dragEnd.x;
      int y1 = dragEnd.y;
      float f = 7.2f;
      m2_paint.setStrokeWidth(f);
      m2_paint.setColor(Color.BLACK);
      canvas.drawLine(x0, y0, x1, y1, m2_paint);
      f = 6.0f;
      m2_paint.setStrokeWidth(f);
      m2_paint.setColor(dragColor);
      canvas.drawLine(x0, y0, x1, y1, m2_paint);
      // draw circle around endpoint
      if (!drawHand) {
        m2_paint.setColor(Color.BLACK);
        // Widths and radius are given in dp and converted through the camera, so the 80 dp ring
        // keeps its on-screen size at any zoom.
        m2_paint.setStrokeWidth(camera.toWorldLength(dpToPx(5.7f)));
        canvas.drawCircle(dragEnd.x, dragEnd.y, camera.toWorldLength(dpToPx(80)), m2_paint);
        m2_paint.setColor(dragColor);
        m2_paint.setStrokeWidth(camera.toWorldLength(dpToPx(5.0f)));
        canvas.drawCircle(dragEnd.x, dragEnd.y, camera.toWorldLength(dpToPx(80)), m2_paint);
      }
    }
    if (helpingHand != null && cursor.x > -100) {
      canvas.drawBitmap(helpingHand, 
          cursor.x - (helpingHand.getWidth()/2), cursor.y, m2_paint);
    }
    Version.afterDraw();
  }
}
