/*
 * Drives the level designer activity the way a user would. Buttons pick a brush or the select
 * mode, grid taps place or select entities, and menu items open dialogs that are answered by
 * picking a list entry or typing text; the assertions then read the activity's level. Each test
 * gets a fresh activity from setUp, drawn once so its camera knows the view size before the first
 * tap. The dialog helpers work on the latest shown dialog, so every choose or type call must
 * follow the click or menu call that opened that dialog.
 */
package de.pelrozo.xconstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Image;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Vehicle;
import de.pelrozo.xconstructionfull.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.Arrays;

/** The designer view has no world size, so it starts at scale 1: a screen pixel is a world pixel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeveloperActTest {
    private DeveloperAct act;

    @Before
    public void setUp() {
        // Sets up the file system the activity loads levels and images from, so it has to run
        // before the activity is built.
        Screens.context();
        act = Robolectric.buildActivity(DeveloperAct.class).setup().get();
        Screens.draw(act.developerView);
    }

    private void tapGrid(int x, int y) {
        // A grid cell is 30 world pixels, so cell (3, 4) is world point (90, 120); at the starting
        // scale of 1 the screen point is that minus the camera offset.
        Screens.tap(act.developerView, Screens.toScreen(act.developerView.getCamera(), x * 30, y * 30));
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(String item) {
        AlertDialog dialog = latestDialog();
        // Scans the latest dialog's list with no upper bound until an entry's text matches, so the
        // entry must be in the list; the click then runs that entry's handler as a user's pick
        // would.
        int index = 0;
        while (!item.equals(dialog.getListView().getItemAtPosition(index).toString())) index++;
        shadowOf(dialog).clickOnItem(index);
    }

    private void menu(int id) {
        act.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null when the
     * tree holds none.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void type(String text) {
        AlertDialog dialog = latestDialog();
        findInput(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button queued on the main thread, so the level
        // holds the typed value by the time the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void brush(DeveloperAct.DevEntity entity) {
        act.findViewById(R.id.btn_dev_add_entity).performClick();
        choose(entity.toString());
    }

    @Test
    public void theAddButtonsPickerPlacesEachEntity() {
        brush(DeveloperAct.DevEntity.eBase);
        tapGrid(3, 4);
        brush(DeveloperAct.DevEntity.eGround);
        tapGrid(0, 8);
        tapGrid(5, 8);
        brush(DeveloperAct.DevEntity.eRail);
        tapGrid(0, 7);
        tapGrid(5, 7);
        brush(DeveloperAct.DevEntity.eWater);
        tapGrid(6, 9);
        brush(DeveloperAct.DevEntity.eTrain);
        tapGrid(4, 7);
        // A train needs a resource name as well, picked from the dialog that the tap opened.
        choose("Train02");
        brush(DeveloperAct.DevEntity.eImageFg);
        tapGrid(1, 1);
        choose("l4fg2");

        Level level = act.level;
        assertEquals(3, ((Base) level.getBases().iterator().next()).getX());
        // Ground taps at (0, 8) and (5, 8) give one ground between those exact points, so the
        // level stores positions in grid units, not pixels.
        assertEquals(new Ground(new Point2D(0, 8), new Point2D(5, 8)), level.getGrounds().get(0));
        Rail rail = (Rail) level.getRails().iterator().next();
        // A rail placed here comes out static, and its second end takes the x of the second tap,
        // 5.
        assertTrue(rail.isStatic() && rail.getX2() == 5);
        assertEquals(9, level.getWater().getY());
        assertEquals("Train02", ((Vehicle) level.getVehicles().iterator().next()).getResourceName());
        Image image = (Image) level.getImages().iterator().next();
        assertTrue(image.isForeground() && "l4fg2".equals(image.getImage()));
    }

    @Test
    public void selectModeSelectsForTheDeleteMenuAndPans() {
        brush(DeveloperAct.DevEntity.eBase);
        tapGrid(3, 4);
        act.findViewById(R.id.btn_dev_sel_entity).performClick();
        tapGrid(3, 4);
        // Deleting through the menu empties the bases, which shows the tap in select mode picked
        // the base.
        menu(R.id.delete_selection);
        assertTrue(act.level.getBases().isEmpty());

        // The finger moves by (-40, -30); the asserted offsets of (40, 30) are that travel
        // reversed at scale 1, so the camera here starts at offset zero.
        Screens.touch(act.developerView, MotionEvent.ACTION_DOWN, new PointF(100, 100));
        Screens.touch(act.developerView, MotionEvent.ACTION_MOVE, new PointF(60, 70));
        assertEquals(40, act.developerView.getCamera().getOffsetX(), 0.01f);
        assertEquals(30, act.developerView.getCamera().getOffsetY(), 0.01f);
    }

    @Test
    public void zoomButtonsZoom() {
        act.findViewById(R.id.btn_dev_zoom_in).performClick();
        assertTrue(act.developerView.getCamera().getZoom() > 1);
        act.findViewById(R.id.btn_dev_zoom_out).performClick();
        // Zooming out after zooming in must give back scale 1 within 0.001.
        assertEquals(1, act.developerView.getCamera().getZoom(), 0.001f);
    }

    @Test
    public void theLoadMenuOpensABuiltInLevel() {
        menu(R.id.load_file);
        // draft3 is a built-in level whose background is l1bg; loading it also makes draft3 the
        // current file name.
        choose("draft3");
        assertEquals("l1bg", act.level.getBackground());
        assertEquals("draft3", act.levelFileName);
    }

    @Test
    public void saveWritesTheLevelAndAScreenshotBesideIt() throws Exception {
        menu(R.id.set_background);
        choose("l2bg");
        assertEquals("l2bg", act.level.getBackground());
        brush(DeveloperAct.DevEntity.eGround);
        tapGrid(0, 8);
        tapGrid(5, 9);

        menu(R.id.save_file);
        // The level is read back under the typed name, and the screenshot is looked for as
        // mylevel.png in the save-game folder.
        type("mylevel");

        Level saved = Level.load(Filesystem.openLevelStream("mylevel"));
        assertEquals("l2bg", saved.getBackground());
        assertEquals(act.level.getGrounds(), saved.getGrounds());
        // Decoding gives null for data that is not an image, so a non-null bitmap shows a real
        // screenshot was written; the class's native graphics mode lets it hold real pixels.
        assertNotNull(BitmapFactory.decodeStream(new FileInputStream(Filesystem.getSaveGameDir() + "mylevel.png")));
    }

    @Test
    public void theMenuSetsBudgetsAndTheLeaderboardId() {
        menu(R.id.set_rail_num);
        // Each budget menu opens a number dialog, and the typed text becomes the count for that
        // part type.
        type("7");
        menu(R.id.set_girder_num);
        type("8");
        menu(R.id.set_rope_num);
        type("9");
        menu(R.id.set_concrete_num);
        type("10");
        menu(R.id.set_scoreboard_ids);
        type("board");

        Level level = act.level;
        assertEquals(Arrays.asList(7, 8, 9, 10), Arrays.asList(level.getAvailableRail(), level.getAvailableGirder(),
                level.getAvailableRope(), level.getAvailableConcrete()));
        assertEquals("board", level.getLeaderboardId());
    }

    @Test
    public void tapRules() {
        // a ground waits for its second point
        brush(DeveloperAct.DevEntity.eGround);
        tapGrid(0, 8);
        assertTrue(act.level.getGrounds().isEmpty());
        tapGrid(5, 8);
        assertEquals(1, act.level.getGrounds().size());

        // a tap on either end selects a line
        act.findViewById(R.id.btn_dev_sel_entity).performClick();
        tapGrid(5, 8);
        menu(R.id.delete_selection);
        assertTrue(act.level.getGrounds().isEmpty());

        // a point entity wins over a line that ends on the same point
        brush(DeveloperAct.DevEntity.eGround);
        tapGrid(0, 8);
        tapGrid(5, 8);
        brush(DeveloperAct.DevEntity.eBase);
        tapGrid(0, 8);
        act.findViewById(R.id.btn_dev_sel_entity).performClick();
        tapGrid(0, 8);
        menu(R.id.delete_selection);
        assertTrue(act.level.getBases().isEmpty());
        assertEquals(1, act.level.getGrounds().size());
    }
}
