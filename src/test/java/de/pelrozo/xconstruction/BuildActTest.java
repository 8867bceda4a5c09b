/*
 * Robolectric tests of the build screen, each driving a real BuildAct through synthetic touches,
 * button clicks, menu items and activity results, then checking the level's part lists, the
 * counters, toasts and started intents. Every test first calls start() with a level label, which
 * builds the activity and centres the camera on grid point (24,12). Grid points are turned into
 * world coordinates at 30 units per grid step and then into screen pixels by Screens.toScreen with
 * the view's camera, so the touches follow whatever zoom the view starts at. Save games are
 * written and read through the context's private files.
 */
package de.pelrozo.xconstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.pelrozo.xconstruction.build.NrToggleButton;
import de.pelrozo.xconstruction.level.Girder;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Rope;
import de.pelrozo.xconstruction.level.Concrete;
import de.pelrozo.xconstructionfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Level labels: draft3 is level 1 (no rail budget, girders only), draft5 is level 2 (rails
 * budgeted), draft13 is level 12 (rails, ropes and concrete). Every level has static rails at
 * y 12 up to x 20 and from x 28, bases at (20,12), (28,12), (21,14), (27,14), ground at y 13.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildActTest {
    private Context context;
    /**
     * Reassigned by every start(), so a test that starts a second level goes on with the newest
     * activity only.
     */
    private ActivityController<BuildAct> controller;
    private BuildAct act;

    @Before
    public void setUp() {
        context = Screens.context();
    }

    /**
     * Builds BuildAct with the levelname extra, plus sandbox_mode when asked, runs it through
     * setup() and draws its view once before the camera is moved.
     */
    private void start(String label, boolean sandbox) {
        Intent intent = new Intent(context, BuildAct.class).putExtra("levelname", label);
        if (sandbox) intent.putExtra("sandbox_mode", true);
        controller = Robolectric.buildActivity(BuildAct.class, intent).setup();
        act = controller.get();
        Screens.draw(act.buildView);
        // 24 * 30 = 720 and 12 * 30 = 360, midway between the bases at x 20 and 28 on the rail
        // height; setCenterX subtracts half the screen in world units, so the resulting offset
        // depends on the camera's screen size and may be clamped by keepOnWorld.
        act.buildView.getCamera().setCenterX(24 * 30);
        act.buildView.getCamera().setCenterY(12 * 30);
    }

    private PointF screen(float gridX, float gridY) {
        // One grid step is 30 world units here, so grid (21,14) is world (630,420) before the
        // camera maps it to pixels.
        return Screens.toScreen(act.buildView.getCamera(), gridX * 30, gridY * 30);
    }

    /** Drags from one grid point to another; the helping hand shows the end 100 px above the finger. */
    private void drag(int x1, int y1, int x2, int y2) {
        PointF end = screen(x2, y2);
        // Only the end is shifted; ACTION_DOWN is sent right on (x1,y1), so the part starts
        // exactly on that grid point.
        end.y += 100;
        Screens.touch(act.buildView, MotionEvent.ACTION_DOWN, screen(x1, y1));
        Screens.touch(act.buildView, MotionEvent.ACTION_MOVE, end);
        Screens.touch(act.buildView, MotionEvent.ACTION_UP, end);
    }

    private void click(int id) {
        // performClick runs the button's click listener at once, so the effect can be asserted on
        // the next line.
        act.findViewById(id).performClick();
    }

    private static int shownNumber(NrToggleButton button) throws Exception {
        // getDeclaredField finds the field only if NrToggleButton itself declares it, not a
        // superclass.
        Field number = NrToggleButton.class.getDeclaredField("number");
        number.setAccessible(true);
        return number.getInt(button);
    }

    private static boolean hasLine(Iterable lines, int x1, int y1, int x2, int y2) {
        for (Object line : lines) {
            // Each element is handed to a Rail's equals, so girders, ropes and concrete parts
            // match only if that equals compares the end points and not the class.
            if (new Rail(new Point2D(x1, y1), new Point2D(x2, y2)).equals(line)) return true;
        }
        return false;
    }

    @Test
    public void opensTheLevelWithTheSaveGameOfAnotherDifficulty() throws Exception {
        Level saved = new Level();
        saved.addGirder(new Girder(new Point2D(21, 14), new Point2D(23, 12)));
        OutputStream out = context.openFileOutput("draft3.save1", Context.MODE_PRIVATE);
        saved.save(out);

        start("draft3", false);

        assertEquals(1, act.level.getGirders().size());
        // The two static rails, left of x 20 and right of x 28, come from the level itself and sit
        // beside the saved girder.
        assertEquals(2, act.level.getRails().size());
        assertEquals(context.getString(R.string.difficulty_savegame_applied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countersShowTheRemainingPartsAndHideUnavailableOnes() throws Exception {
        start("draft13", false);
        // The draft13 budgets as the counters show them before anything is built: 6 rails, 20
        // girders, 10 ropes, 6 concrete parts.
        assertEquals(6, shownNumber(act.railButton));
        assertEquals(20, shownNumber(act.girderButton));
        assertEquals(10, shownNumber(act.ropeButton));
        assertEquals(6, shownNumber(act.concreteButton));

        click(R.id.btn_build_add_rope);
        drag(21, 14, 23, 12);
        // One rope from base (21,14) to (23,12) is spent, so the rope counter drops from 10 to 9.
        assertEquals(9, shownNumber(act.ropeButton));

        // draft3 budgets girders only, so the other three buttons are GONE, taking no room, rather
        // than INVISIBLE.
        start("draft3", false);
        assertEquals(View.GONE, act.railButton.getVisibility());
        assertEquals(View.GONE, act.ropeButton.getVisibility());
        assertEquals(View.GONE, act.concreteButton.getVisibility());
        assertEquals(View.VISIBLE, act.girderButton.getVisibility());

        start("draft3", true);
        // Sandbox mode gives a budget so large that the girder counter reads 10000 or more.
        assertTrue(shownNumber(act.girderButton) >= 10000);
    }

    @Test
    public void eachBuildButtonDrawsItsPart() {
        start("draft13", false);
        click(R.id.btn_build_add_rail);
        drag(20, 12, 23, 12);
        click(R.id.btn_build_add_girder);
        drag(21, 14, 23, 12);
        click(R.id.btn_build_add_rope);
        drag(23, 12, 27, 14);
        click(R.id.btn_build_add_concrete);
        drag(27, 14, 25, 12);

        assertTrue(hasLine(act.level.getRails(), 20, 12, 23, 12));
        assertTrue(hasLine(act.level.getGirders(), 21, 14, 23, 12));
        assertTrue(hasLine(act.level.getRopes(), 23, 12, 27, 14));
        assertTrue(hasLine(act.level.getConcretes(), 27, 14, 25, 12));
        // Only the tool chosen last stays checked: picking girder, rope and concrete after rail
        // has unchecked the rail button.
        assertFalse(act.railButton.isChecked());
        assertTrue(act.concreteButton.isChecked());
    }

    @Test
    public void deleteModeRemovesTheTappedPartAndUndoBringsItBack() {
        start("draft13", false);
        click(R.id.btn_build_add_girder);
        drag(21, 14, 23, 12);
        click(R.id.btn_build_delete);
        // Entering delete mode shows its name by toast and unchecks the active tool.
        assertEquals(context.getString(R.string.mode_delete), ShadowToast.getTextOfLatestToast());
        assertFalse(act.girderButton.isChecked());

        // Grid (22,13) is the midpoint of the girder from (21,14) to (23,12), so the tap lands on
        // it.
        Screens.tap(act.buildView, screen(22, 13));
        assertEquals(0, act.level.getGirders().size());

        click(R.id.btn_build_undo);
        assertEquals(1, act.level.getGirders().size());
    }

    @Test
    public void undoTakesBackTheLastPart() {
        start("draft13", false);
        click(R.id.btn_build_add_girder);
        // The second girder starts where the first ended, at (23,12); undo must take back only
        // that one.
        drag(21, 14, 23, 12);
        drag(23, 12, 25, 12);
        click(R.id.btn_build_undo);

        assertEquals(1, act.level.getGirders().size());
        assertTrue(hasLine(act.level.getGirders(), 21, 14, 23, 12));
    }

    @Test
    public void zoomButtonsPinchAndPanMoveTheView() {
        start("draft3", false);
        Camera2D camera = act.buildView.getCamera();
        float zoom = camera.getZoom();
        click(R.id.btn_build_zoom_out);
        // This needs the view to start above zoom 1, since Camera2D clamps the zoom to at least 1;
        // zoom out then in divides and multiplies by 1.25, giving back the start when neither step
        // is clamped, e.g. 2 to 1.6 to 2.
        assertTrue(camera.getZoom() < zoom);
        click(R.id.btn_build_zoom_in);
        assertEquals(zoom, camera.getZoom(), 0.001f);

        click(R.id.btn_build_zoom_out);
        float before = camera.getZoom();
        // Spreading two fingers from 200 to 300 pixels apart must raise the zoom from where the
        // zoom-out left it.
        pinch(act.buildView, 200, 300);
        assertTrue(camera.getZoom() > before);

        float offsetX = camera.getOffsetX();
        Screens.touch(act.buildView, MotionEvent.ACTION_DOWN, new PointF(200, 100));
        // Moving the finger 50 pixels left shifts the offset right by 50 pixels in world units,
        // e.g. by 25 at scale 2; no ACTION_UP follows, only the move is checked.
        Screens.touch(act.buildView, MotionEvent.ACTION_MOVE, new PointF(150, 100));
        assertEquals(offsetX + 50 / camera.getScale(), camera.getOffsetX(), 0.01f);
    }

    /** Two fingers that spread from fromSpan to toSpan pixels apart. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        float cx = 150, cy = 150;
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan));
        // Pointer index 1 is packed into the action's pointer-index bits, so this
        // ACTION_POINTER_DOWN names the second finger.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan));
        for (int step = 1; step <= 10; step++) {
            // Step s of 10 gives fromSpan + (toSpan - fromSpan) * s / 10, e.g. 210, 220 up to 300
            // for spans 200 and 300.
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            view.dispatchTouchEvent(fingers(down + step * 20, MotionEvent.ACTION_MOVE, 2, cx, cy, span));
        }
        // The second finger lifts at down + 220, after the last move at down + 200.
        view.dispatchTouchEvent(fingers(down + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan));
    }

    private static MotionEvent fingers(long down, int action, int count, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at cx - span / 2 and finger 1 at cx + span / 2 on one row, so they are
            // exactly span apart; cx 150 with span 200 gives x 50 and 250.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // ACTION_DOWN is stamped with the given time itself, every other action 10 ms after it.
        long time = action == MotionEvent.ACTION_DOWN ? down : down + 10;
        // The trailing arguments give meta state 0, button state 0, x and y precision 1, and
        // device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(down, Math.max(time, down), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void optionsMenuShowsTheTutorialInStepsOpensSettingsAndResetsAll() {
        start("draft3", false);
        act.onOptionsItemSelected(new RoboMenuItem(R.id.show_tutorial));
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.onWindowFocusChanged(true);
        assertNotNull(tutorial.findViewById(R.id.tutorial_image));
        tutorial.findViewById(R.id.tutorial_button).performClick();
        // The first button press moves the tutorial to its second page, whose title is checked;
        // the next press closes it.
        assertEquals(context.getString(R.string.tutorial2_title), shadowOf(tutorial).getTitle().toString());
        tutorial.findViewById(R.id.tutorial_button).performClick();
        assertFalse(tutorial.isShowing());

        act.onOptionsItemSelected(new RoboMenuItem(R.id.show_preferences));
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(PreferencesAct.class.getName(), settings.getComponent().getClassName());
        // The preference changes only after PreferencesAct was started and before its result
        // arrives, so the build screen must reread helping_hand when the settings return.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("helping_hand", false).commit();
        shadowOf(act).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(act.cursorOffsetEnabled);

        click(R.id.btn_build_add_girder);
        // With the helping hand off, the end is taken right under the finger, so these touches use
        // the unshifted grid points, unlike drag().
        Screens.touch(act.buildView, MotionEvent.ACTION_DOWN, screen(21, 14));
        Screens.touch(act.buildView, MotionEvent.ACTION_MOVE, screen(23, 12));
        Screens.touch(act.buildView, MotionEvent.ACTION_UP, screen(23, 12));
        assertEquals(1, act.level.getGirders().size());
        act.onOptionsItemSelected(new RoboMenuItem(R.id.reset_all));
        assertEquals(0, act.level.getGirders().size());
        // reset_all takes the built girder away but leaves the level's two static rails.
        assertEquals(2, act.level.getRails().size());
    }

    @Test
    public void leavingTheScreenSavesTheConstruction() throws Exception {
        start("draft3", false);
        click(R.id.btn_build_add_girder);
        drag(21, 14, 23, 12);
        controller.pause();

        // Leaving at difficulty 0 writes draft3.save, with no suffix, unlike the draft3.save1 of
        // another difficulty.
        Level saved = Level.load(context.openFileInput("draft3.save"));
        assertTrue(hasLine(saved.getGirders(), 21, 14, 23, 12));
        assertTrue(Filesystem.hasSaveGame("draft3"));
    }

    @Test
    public void aSolvedSimulationStoresTheSolvedStatusAndReturnsOk() {
        start("draft3", false);
        click(R.id.btn_build_add_girder);
        drag(21, 14, 23, 12);
        click(R.id.btn_build_run_sim);

        Intent simulation = shadowOf(act).getNextStartedActivity();
        assertEquals(SimulationAct.class.getName(), simulation.getComponent().getClassName());
        // draft3 is level 1 and difficulty 0 is easy, hence this title.
        assertEquals("Level 1 (Easy)", simulation.getStringExtra("levelname"));
        assertTrue(simulation.getSerializableExtra("level") instanceof Level);

        shadowOf(act).receiveResult(simulation, Activity.RESULT_OK, null);
        // The solved status stored for draft3 at difficulty 0 is the number of parts left, the
        // same total SimulationAct submits as its score.
        assertEquals(act.level.getRemainingTotal(), Filesystem.getSolvedStatus("draft3", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void drawingRules() {
        // a line into the ground is refused
        start("draft3", false);
        click(R.id.btn_build_add_girder);
        // The line from (20,12) to (20,14) crosses the ground at y 13.
        drag(20, 12, 20, 14);
        assertEquals(0, act.level.getGirders().size());
        assertEquals(context.getString(R.string.error_build_ground), ShadowToast.getTextOfLatestToast());

        // the same line twice is refused
        drag(21, 14, 23, 12);
        // The reversed drag from (23,12) to (21,14) counts as the same girder.
        drag(23, 12, 21, 14);
        assertEquals(1, act.level.getGirders().size());

        // without a rail budget, a girder at the static rails' height becomes a rail
        drag(20, 12, 23, 12);
        assertTrue(hasLine(act.level.getRails(), 20, 12, 23, 12));
        // The girder count stays 1, so the drag at y 12 went into the rails instead.
        assertEquals(1, act.level.getGirders().size());

        // but not where it would overlap a rail
        drag(23, 12, 21, 12);
        // Three rails: the two static ones plus (20,12) to (23,12), which (23,12) to (21,12) would
        // lie on.
        assertEquals(3, act.level.getRails().size());
        assertEquals(context.getString(R.string.error_rail_overlaps), ShadowToast.getTextOfLatestToast());

        // an over-long drag is shortened to the part's longest length
        start("draft5", false);
        click(R.id.btn_build_add_rail);
        drag(20, 12, 27, 12);
        // The drag spans 7 grid steps, but only 4 are kept, ending at (24,12).
        assertTrue(hasLine(act.level.getRails(), 20, 12, 24, 12));

        // with a rail budget, a girder at that height stays a girder
        click(R.id.btn_build_add_girder);
        drag(24, 12, 27, 12);
        // The girder continues from the shortened rail's end at (24,12) and spans 3 grid steps.
        assertTrue(hasLine(act.level.getGirders(), 24, 12, 27, 12));

        // the ground height reads to the right end of its unwrapped range, where there is none
        assertEquals(1000f, act.ground.getHeight(767.5f), 0f);
    }
}
