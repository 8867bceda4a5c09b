package de.pelrozo.xconstruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the launcher's set-up, drawing a view, and touches at world points. */
final class Screens {
    /**
     * Tests call this before loading a level, since Level.load and the level tokens read through
     * Filesystem.
     */
    static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        // what CrossConstruct.onCreate does before its licence check
        Filesystem.initialize(context.getResources(), context);
        return context;
    }

    /** Draws the view once, as the device does before the first touch; the camera learns its size. */
    static Bitmap draw(View view) {
        // The view must already be laid out, because Bitmap.createBitmap throws on a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The screen point of a world point (in pixels, a grid cell being 30). */
    static PointF toScreen(Camera2D camera, float worldX, float worldY) {
        float scale = camera.getScale();
        // For example, offset (10, 4) and scale 2 put world point (15, 6) at screen (10, 4).
        return new PointF((worldX - camera.getOffsetX()) * scale, (worldY - camera.getOffsetY()) * scale);
    }

    static void touch(View view, int action, PointF screen) {
        long now = SystemClock.uptimeMillis();
        // The event comes from a shared pool, so it is recycled after dispatch and must not be
        // kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, screen.x, screen.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, PointF screen) {
        touch(view, MotionEvent.ACTION_DOWN, screen);
        touch(view, MotionEvent.ACTION_UP, screen);
    }
}
