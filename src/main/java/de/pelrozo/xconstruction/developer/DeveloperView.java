/*
 * Draws a Level for editing. onDraw sizes the Camera2D and applies it to the canvas, then
 * drawLevel paints every layer in world pixels, so the camera's transform decides which part of
 * the level is visible. Entity coordinates are grid indices, and each one is turned into pixels
 * with Level.toPixel. setLevel stores the level and loads its background through BmpContainer; it
 * must run before the first draw, because drawLevel reads the level without a null check.
 * setSelected only stores an entity, which drawLevel outlines in red on the next draw.
 */
package de.pelrozo.xconstruction.developer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.util.AttributeSet;
import android.view.View;

import de.pelrozo.xconstruction.BmpContainer;
import de.pelrozo.xconstruction.Camera2D;
import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Entity;
import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Image;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.LineEntity;
import de.pelrozo.xconstruction.level.PointEntity;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Vehicle;

import java.util.Collection;
import java.util.Vector;

/**
 * Custom {@link View} handling the display logic for the developer view.
 */
public class DeveloperView extends View 
{

    //------------------------------------------------------------------------		
    // Member
    //------------------------------------------------------------------------		
    private Camera2D        camera     = new Camera2D          ();

    /**
     * Background bitmap for the current level, or null when none could be obtained; while it is
     * null, neither the backdrop nor the grid points are drawn.
     */
    private Bitmap          background = null;

    /**
     * Entity that drawLevel highlights; null means no highlight.
     */
    private Entity          selected   = null;
    private Level           level;


    //------------------------------------------------------------------------		
    // Constructors
    //------------------------------------------------------------------------		
    public DeveloperView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }


    //------------------------------------------------------------------------		
    // Public Methods
    //------------------------------------------------------------------------		
    public final Camera2D  getCamera ()
    {
        return camera;
    }


    /**
     * Draw the current {@link Level}.
     * 
     * @param canvas The {@link Canvas} to draw onto.
     */
    public final void drawLevel(Canvas canvas)
    {
        // Layers are drawn back to front: background, images, grid points, ground, rails, bases,
        // water, vehicles and finally the selection, so later layers cover earlier ones.
        int x;
        int y;
        Bitmap bmp;
        
        if (background != null)
            canvas.drawBitmap (background, 0, 0, null);

        Paint paint = new Paint();

        // Each image bitmap is drawn with its top-left corner at the image's point, plus a square
        // reaching 0.2 cells each way (6 px on the 30 px grid) in the default black paint to mark
        // the anchor.
        for (Image image : (Collection<Image>) level.getImages ())
        {
            x   = Level.toPixel (image.getX ());
            y   = Level.toPixel (image.getY ());
            bmp = BmpContainer.getBitmap (image.getImage (), 1);

            if (null != bmp)
            {
                canvas.drawBitmap (bmp, x, y, paint);
                canvas.drawRect (x-Level.getGridSize ()*0.2f,
                                 y-Level.getGridSize ()*0.2f,
                                 x+Level.getGridSize ()*0.2f,
                                 y+Level.getGridSize ()*0.2f, paint);
            }
        }

        // Grid points cover only whole cells of the background: a 600 x 300 px background gives
        // 300/30 = 10 rows and 600/30 = 20 columns, so 200 white points at (j*30, i*30).
        if (background != null)
        {
            Paint gridPaint = new Paint();
            gridPaint.setColor(Color.WHITE);
            for (int i = 0; i < background.getHeight() / Level.getGridSize(); i++)
            {
                for (int j = 0; j < background.getWidth() / Level.getGridSize(); j++)
                {
                    canvas.drawPoint (Level.toPixel(j), Level.toPixel(i), gridPaint);
                }
            }
        }


        // Ground segments become 2 px anti-aliased green lines with round caps between their two
        // endpoints.
        Paint groundPaint = new Paint();
        groundPaint.setColor         (Color.GREEN);
        groundPaint.setAntiAlias     (true       );
        groundPaint.setStrokeWidth   (2e0f       );
        groundPaint.setStrokeCap     (Cap.ROUND  );

        for (Ground ground : (Vector<Ground>) level.getGrounds())
            canvas.drawLine (Level.toPixel (ground.getX1 ()  ),
                             Level.toPixel (ground.getY1 ()  ),
                             Level.toPixel (ground.getX2 ()  ),
                             Level.toPixel (ground.getY2 ()  ),
                             groundPaint  );

        // Rails are wider (4 px) and drawn after ground, so a rail lying on ground stays visible.
        Paint railPaint = new Paint();
        railPaint.setColor         (Color.DKGRAY);
        railPaint.setAntiAlias     (true        );
        railPaint.setStrokeWidth   (4e0f        );
        railPaint.setStrokeCap     (Cap.ROUND   );

        for (Rail rail : (Collection<Rail>) level.getRails())
            canvas.drawLine (Level.toPixel(rail.getX1()),
                             Level.toPixel(rail.getY1()),
                             Level.toPixel(rail.getX2()),
                             Level.toPixel(rail.getY2()),
                             railPaint);

        Paint basePaint = new Paint();
        basePaint.setColor(Color.WHITE);

        // Each base is a white 6 x 6 px square centred on its point.
        for (Base base : (Collection<Base>) level.getBases())
        {
            x = Level.toPixel (base.getX ());
            y = Level.toPixel (base.getY ());
            canvas.drawRect (x-3, y-3, x+3, y+3, basePaint);
        }

        Paint waterPaint = new Paint();
        waterPaint.setColor (Color.BLUE);

        // Water is optional; when it is set, it appears as a blue horizontal line that starts at
        // its point and runs five cells (150 px) to the right.
        if (level.getWater () != null)
        {
            x = Level.toPixel (level.getWater ().getX ());
            y = Level.toPixel (level.getWater ().getY ());
            canvas.drawLine   (x, y, x+Level.getGridSize ()*5, y, waterPaint);
        }

        Paint vehiclePaint = new Paint();
        vehiclePaint.setColor (Color.YELLOW);

        // Vehicle bitmaps are offset by their own width and height, so the bottom-right corner
        // sits on the vehicle's point, and the marker square spans a third of a cell each way (10
        // px); a vehicle whose bitmap is null is skipped entirely.
        for (Vehicle vehicle : (Collection<Vehicle>) level.getVehicles ())
        {
            x   = Level.toPixel (vehicle.getX ());
            y   = Level.toPixel (vehicle.getY ());
            bmp = BmpContainer.getBitmap (vehicle.getResourceName (), 1);

            if (bmp != null)
            {
                canvas.drawBitmap (bmp, x - bmp.getWidth (), y - bmp.getHeight (), vehiclePaint);
                canvas.drawRect   (x-Level.getGridSize ()/3f,
                                   y-Level.getGridSize ()/3f,
                                   x+Level.getGridSize ()/3f,
                                   y+Level.getGridSize ()/3f, vehiclePaint);
            }
        }

        Paint selectionPaint = new Paint();
        selectionPaint.setColor (Color.RED);

        // A point entity gets a red circle with a radius of half a cell (15 px); a line entity is
        // retraced as a red line with the paint's default stroke width.
        if (null != selected)
        {
            if (selected instanceof PointEntity)
            {
                PointEntity pe = (PointEntity) selected;
                x = Level.toPixel (pe.getX());
                y = Level.toPixel (pe.getY());
                canvas.drawCircle (x, y, 0.5f*Level.getGridSize (), selectionPaint);
            }
            if (selected instanceof LineEntity)
            {
                LineEntity le = (LineEntity) selected;

                int x1 = Level.toPixel(le.getX1());
                int x2 = Level.toPixel(le.getX2());

                int y1 = Level.toPixel(le.getY1());
                int y2 = Level.toPixel(le.getY2());
                canvas.drawLine(x1, y1, x2, y2, selectionPaint);
            }
        }
    }


    public final void setSelected (Entity entity)
    {
        this.selected = entity;
    }


    public final void setLevel (Level level)
    {
        this.level = level;

        loadBackground ();
    }


    public final void loadBackground ()
    {
        // BmpContainer.clear is called before the background is requested by the level's
        // background name, so level must already be set.
        BmpContainer.clear ();

        background = BmpContainer.getBitmap (level.getBackground(), 1);
    }


    /**
     * Draw view.
     * 
     * @param canvas The {@link Canvas} to draw onto.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The camera is given the current view size on every draw and is applied before drawLevel,
        // so every layer goes through its transform.
        camera.setScreenSize (getWidth(), getHeight());
        camera.applyTo (canvas );

        drawLevel (canvas);
    }
}
