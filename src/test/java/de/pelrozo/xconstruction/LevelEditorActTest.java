/*
 * Drives the terrain editor activity with grid taps, drags and its toolbar buttons, then checks
 * the grounds held in its level. Each test builds the activity for a named level through start,
 * drawn once so the camera knows its size before taps are turned into screen points. Taps chain
 * grounds from the previously tapped point, and the undo, redo, clear, reset, save and load
 * buttons act on that chain.
 */
package de.pelrozo.xconstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;

import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstructionfull.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelEditorActTest {
    private LevelEditorAct act;

    private void start(String levelName) {
        // The level to edit travels as the levelname extra; calling start again replaces the
        // activity, as the first test does to switch from draft3 to terrain.
        Intent intent = new Intent(Screens.context(), LevelEditorAct.class).putExtra("levelname", levelName);
        act = Robolectric.buildActivity(LevelEditorAct.class, intent).setup().get();
        Screens.draw(act.levelEditView);
    }

    private void tapGrid(int x, int y) {
        Screens.tap(act.levelEditView, Screens.toScreen(act.levelEditView.getCamera(), x * 30, y * 30));
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private List grounds() {
        // Returns a copy, so a list a test keeps does not change as later taps or buttons edit the
        // level.
        return new ArrayList(act.level.getGrounds());
    }

    @Test
    public void tapsMakeAChainOfGroundsAndADragPans() {
        start("draft3");
        assertEquals(5, act.level.getGrounds().size());

        start("terrain");
        tapGrid(1, 5);
        // The first tap only sets where the chain starts, so no ground exists yet.
        assertTrue(act.level.getGrounds().isEmpty());
        tapGrid(3, 6);
        tapGrid(6, 4);
        assertEquals(new Ground(new Point2D(1, 5), new Point2D(3, 6)), act.level.getGrounds().get(0));
        assertEquals(new Ground(new Point2D(3, 6), new Point2D(6, 4)), act.level.getGrounds().get(1));

        Camera2D camera = act.levelEditView.getCamera();
        float offsetX = camera.getOffsetX();
        Screens.touch(act.levelEditView, MotionEvent.ACTION_DOWN, new PointF(200, 100));
        Screens.touch(act.levelEditView, MotionEvent.ACTION_MOVE, new PointF(150, 100));
        Screens.touch(act.levelEditView, MotionEvent.ACTION_UP, new PointF(150, 100));
        // Moving the finger 50 screen pixels left shifts the offset 50 / scale world pixels right,
        // which is 25 at scale 2; the count staying at 2 shows the drag added no ground.
        assertEquals(offsetX + 50 / camera.getScale(), camera.getOffsetX(), 0.01f);
        assertEquals(2, act.level.getGrounds().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLevelWithNoBackgroundShowsTheTappedTerrain() {
        start("hills");
        // Four taps make three grounds that meet at (6, 8) and (10, 12); the pixel at the second
        // joint must have the asserted opaque colour, which needs this test's native graphics
        // mode.
        tapGrid(2, 10);
        tapGrid(6, 8);
        tapGrid(10, 12);
        tapGrid(14, 9);
        PointF joint = Screens.toScreen(act.levelEditView.getCamera(), 10 * 30, 12 * 30);
        assertEquals(0xFF3B9012, Screens.draw(act.levelEditView).getPixel((int) joint.x, (int) joint.y));
    }

    @Test
    public void undoRedoClearAndReset() {
        start("terrain");
        tapGrid(1, 5);
        tapGrid(3, 6);
        tapGrid(6, 4);
        List chain = grounds();

        click(R.id.btn_edit_undo);
        // Undo drops only the last ground, leaving the first of the two.
        assertEquals(chain.subList(0, 1), grounds());
        click(R.id.btn_edit_redo);
        assertEquals(chain, grounds());
        click(R.id.btn_edit_clear);
        assertTrue(grounds().isEmpty());
        click(R.id.btn_edit_undo);
        // Clear can itself be undone, which brings back both grounds.
        assertEquals(chain, grounds());
        click(R.id.btn_edit_reset);
        // With nothing saved, reset on this level leaves no grounds.
        assertTrue(grounds().isEmpty());
    }

    @Test
    public void saveThenLoadGivesBackTheSavedGrounds() {
        start("terrain");
        tapGrid(1, 5);
        tapGrid(3, 6);
        click(R.id.btn_edit_save);
        List saved = grounds();
        tapGrid(6, 4);

        click(R.id.btn_edit_load);
        // Load returns to the grounds held at save time, dropping the one tapped after it; reset
        // then gives the same list, so it also goes back to the saved state.
        assertEquals(saved, grounds());
        click(R.id.btn_edit_reset);
        assertEquals(saved, grounds());
    }
}
