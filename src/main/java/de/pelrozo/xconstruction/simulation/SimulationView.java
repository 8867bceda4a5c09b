/*
 * Renders one frame of a Simulation onto this SurfaceView's canvas. drawFrame locks the surface,
 * moves the Camera2D toward the first vehicle, then paints back to front: background bitmap,
 * background level items, vehicle bitmaps, joint outlines, concrete, rail, rope and girder
 * springs, joint fills, foreground items and, in debug builds, an FPS readout. Positions are in
 * world units, and bitmaps are mapped into them by dividing by Level's grid size. setSimulation
 * must be called before drawFrame, and loadBackground before getScaledWidth. The constructor
 * builds every Paint once, choosing stress-tinted or flat colors from Preferences.
 */
package de.pelrozo.xconstruction.simulation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import de.pelrozo.xconstruction.BmpContainer;
import de.pelrozo.xconstruction.Camera2D;
import de.pelrozo.xconstruction.GroundLookup;
import de.pelrozo.xconstruction.Preferences;
import de.pelrozo.xconstruction.Version;
import de.pelrozo.xconstruction.level.Image;
import de.pelrozo.xconstruction.level.Level;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class SimulationView extends SurfaceView {
    /**
     * Read once when the class loads; it gates the frames-per-second text at the end of drawFrame.
     */
    private static final boolean debugMode = Version.isDebugBuild();
    private Simulation arena;
    /**
     * Incremented on each drawn frame; nothing else in this class reads it.
     */
    private int frameCount;
    /**
     * Sliding window of the last ten per-frame FPS values, averaged for the debug readout; it
     * starts as zeros, so the average is low until ten frames have been drawn.
     */
    private float[] fps = new float[10];
    /**
     * Milliseconds of the previous debug frame; starting at 0 makes the first frame's FPS round to
     * 0.
     */
    private long lastframeTime = 0;
    private Bitmap background = null;
    /**
     * Cleared by loadBackground for names containing "Draft", which pins the background at the
     * world origin instead of scrolling it.
     */
    private boolean scrollBackground = true;
    /**
     * Bitmaps are decoded at a sample size equal to these scales and drawn scaled back up by the
     * same factor, so reduced resolution halves the decoded pixels without changing on-screen
     * size.
     */
    private float scale = 1f;
    private int backImageSampleSize = 1;
    private float itemScale = 1f;
    private int itemSampleSize = 1;
    private GroundLookup lookup = null;
    private Paint bitmapPaint = new Paint();
    private Paint outlinePaint = new Paint();
    /**
     * Stress-bucketed paints, indexed 0..9 by (breakLevel - 51) / 5 once breakLevel exceeds 51;
     * breakLevel is capped at 100, so the top index is (100 - 51) / 5 = 9.
     */
    private Paint[] springPaint = new Paint[10];
    private Paint[] springOnGirderPaint = new Paint[10];
    private Paint springOnGirderBorder = new Paint();
    private Paint[] ropePaint = new Paint[10];
    private Paint[] concretePaint = new Paint[10];
    private Paint concreteBorder = new Paint();
    private Paint grayFill = new Paint();
    private Paint circleOutlineFill = new Paint();
    private Paint lightFill = new Paint();
    private Paint blackFill = new Paint();
    private Paint vehiclePaint = new Paint();
    /**
     * Reused for every rope on every frame; it is rewound rather than reallocated.
     */
    private Path ropePath = new Path();
    private Camera2D camera = new Camera2D();
    /**
     * Filled by camera.getVisibleRect when the background scrolls.
     */
    private RectF viewRect = new RectF();

    public SimulationView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        Preferences prefs = new Preferences(context);
        // Reduced resolution doubles both scales, and the casts below turn that into a bitmap
        // sample size of 2.
        if (prefs.isReducedRes()) {
            scale = 2f;
            itemScale = 2f;
        } else {
            scale = 1f;
            itemScale = 1f;
        }
        backImageSampleSize = (int) scale;
        itemSampleSize = (int) itemScale;

        bitmapPaint.setFilterBitmap(false);

        int k;
        for (k = 0; k < springPaint.length; k++) {
            springPaint[k] = new Paint();
            // With stress coloring, red rises by 10 and green and blue fall by 5 per bucket (10 *
            // k / 2 in integer math), so bucket 9 is rgb(158, 23, 23) and bucket 0 is plain gray
            // 68.
            if (prefs.isStressColoringEnabled())
                springPaint[k].setColor(Color.rgb(68 + 10 * k, 68 - 10 * k / 2, 68 - 10 * k / 2));
            else
                springPaint[k].setColor(Color.rgb(68, 68, 68));
            springPaint[k].setAntiAlias(true);
            springPaint[k].setStrokeWidth(0.25f);
            springPaint[k].setStyle(Style.STROKE);
        }

        // Uses the same ramp as springPaint from a lighter base of 136; each line is drawn over
        // springOnGirderBorder, whose 0.3 stroke leaves a thin black edge around the 0.25 line.
        for (k = 0; k < springOnGirderPaint.length; k++) {
            springOnGirderPaint[k] = new Paint();
            if (prefs.isStressColoringEnabled())
                springOnGirderPaint[k].setColor(Color.rgb(136 + 10 * k, 136 - 10 * k / 2, 136 - 10 * k / 2));
            else
                springOnGirderPaint[k].setColor(Color.rgb(136, 136, 136));
            springOnGirderPaint[k].setAntiAlias(true);
            springOnGirderPaint[k].setStrokeWidth(0.25f);
            springOnGirderPaint[k].setStyle(Style.STROKE);
        }

        springOnGirderBorder.setColor(Color.BLACK);
        springOnGirderBorder.setAntiAlias(true);
        springOnGirderBorder.setStrokeWidth(0.3f);
        springOnGirderBorder.setStyle(Style.STROKE);

        // The rope ramp starts at 80; the thin 0.1 stroke is used for each rope's whole curved
        // path.
        for (k = 0; k < ropePaint.length; k++) {
            ropePaint[k] = new Paint();
            if (prefs.isStressColoringEnabled())
                ropePaint[k].setColor(Color.rgb(80 + 10 * k, 80 - 10 * k / 2, 80 - 10 * k / 2));
            else
                ropePaint[k].setColor(Color.rgb(0x55, 0x55, 0x55));
            ropePaint[k].setAntiAlias(true);
            ropePaint[k].setStrokeWidth(0.1f);
            ropePaint[k].setStyle(Style.STROKE);
        }

        // Compression-member fill colors, drawn over the wider black concreteBorder stroke so that a
        // black outline remains.
        for (k = 0; k < concretePaint.length; k++) {
            concretePaint[k] = new Paint();
            if (prefs.isStressColoringEnabled())
                concretePaint[k].setColor(Color.rgb(170 + 5 * k, 170 - 5 * k, 170 - 5 * k));
            else
                concretePaint[k].setColor(Color.rgb(0xffaaaaaa, 0xffaaaaaa, 0xffaaaaaa));
            concretePaint[k].setAntiAlias(true);
            concretePaint[k].setStrokeWidth(0.42f);
            concretePaint[k].setStyle(Style.STROKE);
            // Square caps extend a stroke by half its width past both end points, so the 0.5
            // border also overhangs the 0.42 fill at the ends and outlines them.
            concretePaint[k].setStrokeCap(Cap.SQUARE);
        }

        concreteBorder.setColor(Color.BLACK);
        concreteBorder.setAntiAlias(true);
        concreteBorder.setStrokeWidth(0.5f);
        concreteBorder.setStyle(Style.STROKE);
        concreteBorder.setStrokeCap(Cap.SQUARE);

        // Joint paints: circleOutlineFill and blackFill form rims under the springs, while
        // grayFill and lightFill fill the joints over them.
        grayFill.setColor(Color.GRAY);
        grayFill.setAntiAlias(true);
        grayFill.setStyle(Style.FILL);
        circleOutlineFill.setColor(Color.BLACK);
        circleOutlineFill.setAntiAlias(true);
        circleOutlineFill.setStyle(Style.FILL);
        lightFill.setColor(0xffaaaab9);
        lightFill.setAntiAlias(true);
        lightFill.setStyle(Style.FILL);

        blackFill.setColor(Color.BLACK);
        blackFill.setAntiAlias(true);
        blackFill.setStyle(Style.FILL);

        // Vehicle bitmaps are shrunk to 1/30 and rotated, so filtering is enabled here, unlike
        // bitmapPaint.
        vehiclePaint.setFilterBitmap(true);
    }

    /**
     * Gives the background width in undecimated pixels: a bitmap decoded at sample size 2 is half
     * as wide, and scale 2 restores it. It requires a background from loadBackground.
     */
    public final int getScaledWidth() {
        return (int) (background.getWidth() * scale);
    }

    public final void setGroundLookup(GroundLookup lookup) {
        this.lookup = lookup;
    }

    public final void setSimulation(Simulation arena) {
        this.arena = arena;
    }

    /**
     * Decodes the named bitmap through BmpContainer at the background sample size and sizes the
     * camera's world to it, e.g. 800 decoded pixels times scale 2 over the grid size. On a null
     * bitmap a toast is shown and the previous background and world size stay, while a recycled
     * bitmap is ignored without notice.
     */
    public final void loadBackground(String s) {
        Bitmap b = BmpContainer.getBitmap(s, backImageSampleSize);

        if (b == null) Toast.makeText(getContext(), "Error: background was not loaded", Toast.LENGTH_LONG).show();
        if (b != null && !b.isRecycled()) {
            camera.setWorldSize(b.getWidth() * scale / Level.getGridSizeFloat(), b.getHeight() * scale / Level.getGridSizeFloat());
            background = b;
        }

        // This check runs even when loading failed, so such a name still disables scrolling.
        if (s.contains("Draft"))
            scrollBackground = false;
    }

    /**
     * Called once per frame. If the surface cannot be locked nothing is drawn, and the canvas is
     * posted only when lockCanvas returned one.
     */
    public final void drawFrame() {
        Canvas canvas = null;
        SurfaceHolder surfaceholder = getHolder();
        try {
            canvas = surfaceholder.lockCanvas(null);
            if (canvas != null) {
                SimVehicle simvehicle = null;

                // The camera follows the midpoint of the first vehicle's first two mass points.
                // Horizontally it jumps there when more than 16 units away; otherwise it creeps
                // 0.08 per frame and stops within 0.08, e.g. dX = 3 takes about 38 frames.
                // Vertically it snaps every frame.
                if (!arena.getVehicles().isEmpty()) {
                    simvehicle = (SimVehicle) arena.getVehicles().get(0);
                    MassPoint point1 = simvehicle.getPoint(0);
                    MassPoint point2 = simvehicle.getPoint(1);
                    float xTrain = 0.5f * (point1.position[0] + point2.position[0]);
                    float yTrain = 0.5f * (point1.position[1] + point2.position[1]);
                    float xCamera = camera.getCenterX();
                    float dX = xTrain - xCamera;
                    if (Math.abs(dX) > 16f) {
                        camera.setCenterX(xCamera + dX);
                    } else if (Math.abs(dX) >= 0.08f) {
                        camera.setCenterX(xCamera + 0.08f * Math.signum(dX));
                    }
                    camera.setCenterY(yTrain);
                }

                frameCount++;

                // Screen size is set every frame before applyTo so the transform always matches
                // the view's current size.
                camera.setScreenSize(getWidth(), getHeight());
                camera.applyTo(canvas);

                // Snapshot of the mass point list and its size, shared by both joint passes.
                List list = arena.getMassPoints();
                int l = list.size();

                // Each background pixel covers scale / gridSize world units.
                if (background != null) {
                    canvas.save();
                    canvas.scale(scale / Level.getGridSizeFloat(), scale / Level.getGridSizeFloat()); // odpowiednio skaluje to co rysowane na canvas

                    // The bitmap origin lands at half the visible rect's top-left in world units
                    // (gridSize * left / (2 * scale) under a scale of scale / gridSize), so the
                    // background moves at half the camera's speed.
                    if (scrollBackground) {
                        camera.getVisibleRect(viewRect);
                        canvas.drawBitmap(
                                background,
                                Level.getGridSizeFloat() * viewRect.left / (2f * scale),  // X
                                Level.getGridSizeFloat() * viewRect.top / (2f * scale),  // Y
                                bitmapPaint);
                    } else
                        canvas.drawBitmap(
                                background,
                                0f,
                                0f,
                                bitmapPaint);
                    canvas.restore();
                }
    
                canvas.save();
                // Items are placed in world units: x = getX() * gridSize / itemScale under a scale
                // of itemScale / gridSize lands exactly at getX().
                canvas.scale(itemScale / Level.getGridSizeFloat(), itemScale / Level.getGridSizeFloat());

                // Background pass: items not marked foreground are drawn before the construction,
                // and the later loop with the opposite test draws the rest on top.
                for (Image item : (Collection<Image>) arena.getLevelItems()) {
                    if (!item.isForeground()) {
                        float x = item.getX() * Level.getGridSizeFloat() / itemScale;
                        float y = item.getY() * Level.getGridSizeFloat() / itemScale;
                        Bitmap bmp = BmpContainer.getBitmap(item.getImage(), itemSampleSize);
                        if (bmp != null && !bmp.isRecycled())
                            canvas.drawBitmap(bmp, x, y, bitmapPaint);
                    }
                }
                canvas.restore();

                // Each vehicle bitmap is drawn at the midpoint of its first two mass points at
                // 1/30 world unit per pixel and rotated to the line between those points.
                for (SimVehicle vehicle : (List<SimVehicle>) arena.getVehicles()) {
                    MassPoint point1 = vehicle.getPoint(0);
                    MassPoint point2 = vehicle.getPoint(1);
                    float dx = point1.position[0] - point2.position[0];
                    float dy = point1.position[1] - point2.position[1];
                    float magnitude = (float) Math.sqrt(dx * dx + dy * dy);
                    float ux = dx / magnitude;
                    float uy = dy / magnitude;
                    // Heading in degrees from atan2(ux, uy): with point 0 directly right of point
                    // 1, ux = 1 and uy = 0 give -90 + 90 = 0, so the bitmap is unrotated. The
                    // constant converts radians to degrees.
                    float angle = (float) (-57.295779513082323d * Math.atan2(ux, uy)) + 90.0f;

                    canvas.save();
                    canvas.translate(
                            0.5f * (point1.position[0] + point2.position[0]),
                            0.5f * (point1.position[1] + point2.position[1]));
                    canvas.scale(0.033333335f, 0.033333335f);
                    canvas.rotate(angle);

                    float width = vehicle.getImage().getWidth();
                    float height = vehicle.getImage().getHeight();
                    // The offset (-width/2, -height) puts the bitmap's bottom center on the
                    // translated origin, so the vehicle sits on the line through its points.
                    canvas.drawBitmap(vehicle.getImage(), -width * 0.5f, -height, vehiclePaint);
                    canvas.restore();
                }

                // First joint pass, before the springs, draws only black rims larger than the
                // later fills (radius 0.23 vs 0.2, half-width 0.29 vs 0.26). Springs then overlap
                // the rims and the fills cover spring ends. Points with at most one spring are
                // skipped unless pinned.
                for (int j = 0; j < l; j++) {
                    MassPoint point = (MassPoint) list.get(j);

                    if (point.getSpringCount() <= 1 && !point.pinned) continue;
                    switch (point.state) {
                        case 1:
                            canvas.drawCircle(point.position[0], point.position[1], 0.23f, circleOutlineFill);
                            break;
                        case 2:
                            canvas.drawRect(point.position[0] - 0.29f, point.position[1] - 0.29f, point.position[0] + 0.29f, point.position[1] + 0.29f, blackFill);
                            break;
                        // State 3 gets no rim here; its rim and fill are both drawn in the second
                        // pass, on top of the springs.
                        case 3:
                        default:
                            break;
                    }
                }

                // Concrete members are drawn twice along the same line, the wide black border
                // first and then the narrower stress fill, e.g. breakLevel 80 selects bucket (80 -
                // 51) / 5 = 5.
                for (Spring spring : arena.getConcreteSprings()) {
                    MassPoint start = spring.start;
                    MassPoint end = spring.end;
                    int s = spring.breakLevel;
                    int stress = (s > 51) ? (s - 51) / 5 : 0;

                    canvas.drawLine(start.position[0], start.position[1], end.position[0], end.position[1], concreteBorder);
                    canvas.drawLine(start.position[0], start.position[1], end.position[0], end.position[1], concretePaint[stress]);
                }

                // Rail springs are a single stress-colored stroke with no border.
                for (Spring spring : arena.getRailSprings()) {
                    MassPoint start = spring.start;
                    MassPoint end = spring.end;
                    int s = spring.breakLevel;
                    Paint paint = springPaint[(s > 51) ? (s - 51) / 5 : 0];
                    canvas.drawLine(start.position[0], start.position[1], end.position[0], end.position[1], paint);
                }

                // Each rope becomes one smoothed path from its first spring's start. Every spring
                // adds a quadratic curve to its end, with a control point that averages two
                // estimates: the next spring's start stepped back a quarter of that spring, and
                // the previous spring's end stepped forward a quarter of that spring. A rope must
                // have at least one spring.
                for (RopeString rs : (Vector<RopeString>) arena.getRopeStrings()) {
                    ropePath.rewind();
                    int maxBreakLevel = 0;
                    ropePath.moveTo(
                            rs.springs[0].start.position[0],  // X
                            rs.springs[0].start.position[1]); // Y
                    for (int i = 0, k = rs.springs.length; i < k; ++i) {
                        Spring spring1 = rs.springs[i];
                        maxBreakLevel = (spring1.breakLevel > maxBreakLevel) ? spring1.breakLevel : maxBreakLevel;
                        float controldx = 0f;
                        float controldy = 0f;
                        float nc = 0f;
                        if (i < (k - 1)) {
                            Spring spring2 = rs.springs[i + 1];
                            float dx = spring2.end.position[0] - spring2.start.position[0];
                            float dy = spring2.end.position[1] - spring2.start.position[1];
                            controldx += spring2.start.position[0] - 0.25f * dx;  // X2 QUADRATIC
                            controldy += spring2.start.position[1] - 0.25f * dy;  // Y2 QUADRATIC
                            nc += 1f;
                        }
                        if (i > 0) {
                            Spring spring2 = rs.springs[i - 1];
                            float dx = spring2.end.position[0] - spring2.start.position[0];
                            float dy = spring2.end.position[1] - spring2.start.position[1];
                            controldx += spring2.end.position[0] + 0.25f * dx;  // X2 QUADRATIC
                            controldy += spring2.end.position[1] + 0.25f * dy;  // Y2 QUADRATIC
                            nc += 1f;
                        }
                        // Example: for springs (0,0)-(4,0), (4,0)-(8,0) and (8,0)-(8,4), the
                        // middle spring gets the estimates (8,-1) and (5,0), so its curve to (8,0)
                        // uses control (6.5,-0.5). A one-spring rope has no neighbors and falls
                        // back to lineTo.
                        if (0f != nc) {
                            float fnc = 1f / nc;
                            ropePath.quadTo(
                                    controldx * fnc,  // X2 QUADRATIC
                                    controldy * fnc,  // Y2 QUADRATIC
                                    spring1.end.position[0],  // X
                                    spring1.end.position[1]); // Y
                        } else {
                            ropePath.lineTo(
                                    spring1.end.position[0],  // X
                                    spring1.end.position[1]); // Y
                        }
                    }
                    // The whole rope takes the color of its most strained spring.
                    canvas.drawPath(ropePath, ropePaint[maxBreakLevel <= 51 ? 0 : (maxBreakLevel - 51) / 5]);

                }

                // Girder springs come last among the members, over concrete, rail and ropes, each
                // as a black 0.3 border under its 0.25 stress-colored line.
                for (Spring spring : arena.getGirderSprings()) {
                    MassPoint start = spring.start;
                    MassPoint end = spring.end;
                    int s = spring.breakLevel;
                    Paint paint = springOnGirderPaint[(s > 51) ? (s - 51) / 5 : 0];
                    canvas.drawLine(start.position[0], start.position[1], end.position[0], end.position[1], springOnGirderBorder);
                    canvas.drawLine(start.position[0], start.position[1], end.position[0], end.position[1], paint);
                }

                // Second joint pass, after all springs and with the same skip rule: it draws fills
                // over the earlier rims, and state 3 draws its black and light squares together so
                // it is rimmed on top of the springs.
                for (int i = 0; i < l; i++) {
                    MassPoint point = (MassPoint) list.get(i);

                    if (point.getSpringCount() <= 1 && !point.pinned) continue;
                    switch (point.state) {
                        case 1:
                            canvas.drawCircle(point.position[0], point.position[1], 0.2f, grayFill);
                            break;
                        case 2:
                            canvas.drawRect(point.position[0] - 0.26f, point.position[1] - 0.26f, point.position[0] + 0.26f, point.position[1] + 0.26f, lightFill);
                            break;
                        case 3:
                            canvas.drawRect(point.position[0] - 0.29f, point.position[1] - 0.29f, point.position[0] + 0.29f, point.position[1] + 0.29f, blackFill);
                            canvas.drawRect(point.position[0] - 0.26f, point.position[1] - 0.26f, point.position[0] + 0.26f, point.position[1] + 0.26f, lightFill);
                            break;
                        default:
                            break;
                    }
                }
    
                // level items drawn in front of the construction
                canvas.save();
                canvas.scale(itemScale / Level.getGridSizeFloat(), itemScale / Level.getGridSizeFloat());

                // Foreground pass: items are placed as in the background pass, now over the
                // construction.
                for (Image item : (Collection<Image>) arena.getLevelItems()) {
                    if (item.isForeground()) {
                        float x = item.getX() * Level.getGridSizeFloat() / itemScale;
                        float y = item.getY() * Level.getGridSizeFloat() / itemScale;
                        Bitmap bmp = BmpContainer.getBitmap(item.getImage(), itemSampleSize);
                        if (bmp != null && !bmp.isRecycled())
                            canvas.drawBitmap(bmp, x, y, bitmapPaint);
                    }
                }
                canvas.restore();

                // setMatrix(null) drops the camera transform, so the text sits at screen pixel (5,
                // 15).
                if (debugMode) {
                    canvas.setMatrix(null);
                    Paint text = new Paint();
                    text.setColor(Color.YELLOW);

                    // Each frame's FPS is 1000 divided by the milliseconds since the last frame,
                    // rounded, e.g. 40 ms gives 25. The window shifts left and the newest value
                    // goes last before averaging.
                    long presentTime = System.currentTimeMillis();
                    long timeDifference = presentTime - lastframeTime;
                    lastframeTime = presentTime;
                    float fTimeDelta = timeDifference;
                    float fFPS = Math.round(1000f / fTimeDelta);

                    for (int k = 0; k < fps.length - 1; ++k) {
                        fps[k] = fps[k + 1];
                    }
                    fps[fps.length - 1] = fFPS;
                    float avg = 0.0f;
                    for (int k = 0; k < fps.length; ++k) {
                        avg += fps[k];
                    }
                    avg /= fps.length;
                    String fpsStr = Float.toString(avg);
                    canvas.drawText(fpsStr, 5, 15, text);

                }
            }
        } finally {
            // Posting from finally releases the surface lock even when drawing throws.
            if (canvas != null)
                surfaceholder.unlockCanvasAndPost(canvas);
        }
    }
}
