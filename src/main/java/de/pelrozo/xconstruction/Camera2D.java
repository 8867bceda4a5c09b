package de.pelrozo.xconstruction;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * View transform of the build, designer, terrain and simulation views. The offset is the world
 * point at the screen's top-left corner. At zoom 1 the world just covers the screen; zooming in
 * enlarges it up to MAX_ZOOM, and the offset is kept so that the view stays on the world. A world
 * size of 0 (the designer view sets none) means an unbounded world drawn at scale 1.
 */
public class Camera2D
{
    private static final float MAX_ZOOM  = 2.0f;
    private static final float ZOOM_STEP = 1.25f;

    private float offsetX = 0;
    private float offsetY = 0;
    private float zoom = 1.0f;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float worldWidth = 0;
    private float worldHeight = 0;

    public final void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
        keepOnWorld();
    }

    public final void setWorldSize(float width, float height)
    {
        worldWidth = width;
        worldHeight = height;
        keepOnWorld();
    }

    /** Screen pixels per world unit. */
    public final float getScale()
    {
        // Before a world or screen size is set, the scale is the zoom alone, which also avoids
        // dividing by zero.
        if (worldWidth <= 0 || worldHeight <= 0 || screenWidth <= 0 || screenHeight <= 0)
            return zoom;
        // The larger ratio makes the world cover both axes at zoom 1. A screen of 800x480 and a
        // world of 400x400 give max(2, 1.2) = 2, so 240 of the world's 400 units show vertically.
        return zoom * Math.max(screenWidth / worldWidth, screenHeight / worldHeight);
    }

    public final float getZoom()
    {
        return zoom;
    }

    /** Zooms about the centre of the view; the zoom stays between 1 and MAX_ZOOM. */
    public final void setZoom(float zoom)
    {
        // The centre depends on the scale, so it is read before the zoom changes.
        float centerX = getCenterX();
        float centerY = getCenterY();
        this.zoom = Math.max(1.0f, Math.min(MAX_ZOOM, zoom));
        setCenterX(centerX);
        setCenterY(centerY);
    }

    public final void zoomIn()
    {
        // Steps from 1 go 1.25, 1.5625, 1.953125, and the next step is clamped to 2.
        setZoom(zoom * ZOOM_STEP);
    }

    public final void zoomOut()
    {
        setZoom(zoom / ZOOM_STEP);
    }

    public final float getOffsetX()
    {
        return offsetX;
    }

    public final float getOffsetY()
    {
        return offsetY;
    }

    public final void setOffsetX(float x)
    {
        offsetX = x;
        keepOnWorld();
    }

    public final void setOffsetY(float y)
    {
        offsetY = y;
        keepOnWorld();
    }

    public final float getCenterX()
    {
        return offsetX + toWorldLength(screenWidth) / 2;
    }

    public final float getCenterY()
    {
        return offsetY + toWorldLength(screenHeight) / 2;
    }

    public final void setCenterX(float x)
    {
        setOffsetX(x - toWorldLength(screenWidth) / 2);
    }

    public final void setCenterY(float y)
    {
        setOffsetY(y - toWorldLength(screenHeight) / 2);
    }

    public final void applyTo(Canvas canvas)
    {
        float scale = getScale();
        // Scaling first makes the translation count in world units.
        canvas.scale(scale, scale);
        canvas.translate(-offsetX, -offsetY);
    }

    public final Point screenToWorld(Point screen)
    {
        // The int cast truncates towards zero.
        return new Point((int) (offsetX + toWorldLength(screen.x)),
                         (int) (offsetY + toWorldLength(screen.y)));
    }

    public final float toWorldLength(float screenLength)
    {
        return screenLength / getScale();
    }

    /** The part of the world that the screen shows. */
    public final void getVisibleRect(RectF rect)
    {
        rect.set(offsetX, offsetY,
                 offsetX + toWorldLength(screenWidth), offsetY + toWorldLength(screenHeight));
    }

    private void keepOnWorld()
    {
        if (worldWidth > 0 && worldHeight > 0)
        {
            // Since the world covers the screen at zoom 1 and above, the upper bound is never
            // below 0. Applying max(0, ...) last still pins the offset to 0 on any axis where the
            // world would be shorter than the view.
            offsetX = Math.max(0, Math.min(offsetX, worldWidth - toWorldLength(screenWidth)));
            offsetY = Math.max(0, Math.min(offsetY, worldHeight - toWorldLength(screenHeight)));
        }
    }
}
