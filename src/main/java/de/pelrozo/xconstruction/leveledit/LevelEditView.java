/*
 * Draws a level for editing through a 2D camera: a background gradient, grid dots over the visible
 * area, the ground chain as one smoothed and filled terrain with a stroked edge, rails as straight
 * lines and bases as square markers. Level coordinates are grid units and go through Level.toPixel
 * before drawing. setLevel must be called before the first draw, since onDraw reads the level's
 * grounds, rails and bases with no null check. setViewSize sets the pixel extent used by both
 * gradients, by the terrain's closing edge and by the camera's world size.
 */
package de.pelrozo.xconstruction.leveledit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import de.pelrozo.xconstruction.Camera2D;
import de.pelrozo.xconstruction.GroundLookup;
import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Rail;

import java.util.Collection;

public class LevelEditView extends View
{
	private GroundLookup groundLookup = null;
	private Camera2D camera = new Camera2D();
	private Level level;
	private Point viewSize = new Point();

	public final Camera2D getCamera() { return camera; }

	public final void setViewSize(int width, int height)
	{
		// Arguments are in grid units; they are converted once here and kept in pixels.
		width = Level.toPixel(width);
		height = Level.toPixel(height);
		viewSize.x = width;
		viewSize.y = height;
		camera.setWorldSize((float) width, (float) height);
	}

	public LevelEditView(Context c, AttributeSet atts)
	{
		super(c, atts);
		// These defaults hold until setViewSize replaces the world size.
		camera.setZoom(1000.0f);
		camera.setWorldSize(1000.0f, 800.0f);
	}

	public final void setGroundLookup(GroundLookup groundLookup_)
	{
		groundLookup = groundLookup_;
	}

	public final void setLevel(Level level_)
	{
		level = level_;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		// The screen size is refreshed on every draw so a resized view gets a matching projection
		// before the camera transform is applied; everything drawn afterwards is in world pixels.
		camera.setScreenSize(getWidth(), getHeight());
		camera.applyTo(c);

		Paint p = new Paint();
		RectF visible = new RectF();
		camera.getVisibleRect(visible);
		Rect visibleRect = new Rect();
		visible.roundOut(visibleRect);

		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF0086E3, 0xFFCEE8FA});
		gd.setBounds(0, 0, viewSize.x, viewSize.y);
		gd.setDither(true);
		gd.draw(c);

		p.setColor(Color.argb(200, 0, 0, 0));

		// Each edge is turned into a grid index and back so the dot loops start on grid points;
		// both loops include the right and bottom edges.
		visibleRect.left = Level.toPixel(Level.toGridIndex(visibleRect.left));
		visibleRect.right = Level.toPixel(Level.toGridIndex(visibleRect.right));
		visibleRect.top = Level.toPixel(Level.toGridIndex(visibleRect.top));
		visibleRect.bottom = Level.toPixel(Level.toGridIndex(visibleRect.bottom));

		/* Draw Grid Dots */
		for (int x = visibleRect.left; x <= visibleRect.right; x += Level.getGridSize())
		{
			for (int y = visibleRect.top; y <= visibleRect.bottom; y += Level.getGridSize())
			{
				c.drawPoint(x, y, p);
			}
		}

		Paint terrainPaint = new Paint();
		terrainPaint.setStrokeWidth(15);
		terrainPaint.setStrokeCap(Paint.Cap.ROUND);

		Path terrainPath = new Path();

		final int groundCount = level.getGrounds().size();
		for (int gi = 0; gi < groundCount; ++gi)
		{
			Ground cur = (Ground) level.getGrounds().get(gi);
			float x1 = Level.toPixel(cur.getX1());
			float y1 = Level.toPixel(cur.getY1());
			float x2 = Level.toPixel(cur.getX2());
			float y2 = Level.toPixel(cur.getY2());
			float cpx1 = x1, cpy1 = y1, cpx2 = x2, cpy2 = y2;

			float cpFactor = .25f;

			// Example: x2 = 100 and the next ground's x2 = 140 give cpx2 = 100 - 0.25 * 40 = 90.
			// The last ground keeps cpx2 = x2 and the first keeps cpx1 = x1, so the chain's two
			// ends get no offset.
			if (gi < groundCount - 1)
			{
				Ground next = (Ground) level.getGrounds().get(gi + 1);
				cpx2 -= cpFactor * (Level.toPixel(next.getX2()) - x2);
				cpy2 -= cpFactor * (Level.toPixel(next.getY2()) - y2);
			}
			if (gi > 0)
			{
				Ground last = (Ground) level.getGrounds().get(gi - 1);
				// Example: x1 = 60 and the previous ground's x1 = 20 give cpx1 = 60 + 0.25 * 40 =
				// 70.
				cpx1 += cpFactor * (x1 - Level.toPixel(last.getX1()));
				cpy1 += cpFactor * (y1 - Level.toPixel(last.getY1()));
			}
			// The first ground also sets the start point at its x1,y1. Each ground draws one curve
			// ending at its own x2,y2.
			if (gi == 0)
			{
				terrainPath.moveTo(x1, y1);
			}
			terrainPath.cubicTo(cpx1, cpy1, cpx2, cpy2, x2, y2);
		}
		// These two points run the outline back below the world's bottom edge, so the clip covers
		// the whole area under the curve.
		terrainPath.lineTo(viewSize.x, viewSize.y + 20);
		terrainPath.lineTo(0, viewSize.y + 20);

		gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFFAD8842, 0xFF7D4F19});
		gd.setBounds(0, 0, viewSize.x, viewSize.y);

		// The gradient spans the whole world, and clipping it to the outline fills only the
		// terrain.
		c.save();
		c.clipPath(terrainPath);
		gd.draw(c);
		// Restoring drops the outline clip so the grass stroke and later shapes are not cut off
		// at the outline.
		c.restore();

		terrainPaint.setAntiAlias(true);
		terrainPaint.setColor(0xFF3B9012);
		// Stroke style stays set for the rails and bases drawn below.
		terrainPaint.setStyle(Paint.Style.STROKE);
		c.drawPath(terrainPath, terrainPaint);

		terrainPaint.setColor(0xFF444444);
		terrainPaint.setAntiAlias(true);

		terrainPaint.setStrokeWidth(6.0f);

		for (Rail rail : (Collection<Rail>) level.getRails())
		{
			c.drawLine(
					Level.toPixel(rail.getX1()),
					Level.toPixel(rail.getY1()),
					Level.toPixel(rail.getX2()),
					Level.toPixel(rail.getY2()), terrainPaint);
		}

		terrainPaint.setAntiAlias(true);

		for (Base base : (Collection<Base>) level.getBases())
		{
			int x = Level.toPixel(base.getX());
			int y = Level.toPixel(base.getY());

			terrainPaint.setColor(Color.BLACK);
			// The paint is still in stroke style at width 6, so each base is drawn as a white
			// square outline inside a black one.
			c.drawRect(x - 6.2999997f, y - 6.2999997f, 6.2999997f + x, 6.2999997f + y, terrainPaint);
			terrainPaint.setColor(Color.WHITE);
			c.drawRect(x - 4.5f, y - 4.5f, 4.5f + x, 4.5f + y, terrainPaint);
		}
	}
}
