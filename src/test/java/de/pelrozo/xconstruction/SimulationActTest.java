/*
 * Runs the simulation activity on a test level and checks how a run ends, how its buttons act, and
 * some physics rules. Levels come from level(), built on draft3 with one train and, when asked, a
 * bridge across the gap; start hands that level to the activity in its intent. The run advances on
 * its own thread in real time, so tests sleep or poll with awaitResult, which also advances the
 * main looper so results reach the screen. The physics checks go through run, which drives a bare
 * Simulation without the activity.
 */
package de.pelrozo.xconstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import de.pelrozo.xconstruction.level.Girder;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Rope;
import de.pelrozo.xconstruction.level.Vehicle;
import de.pelrozo.xconstruction.level.Water;
import de.pelrozo.xconstruction.simulation.MassPoint;
import de.pelrozo.xconstruction.simulation.RopeString;
import de.pelrozo.xconstruction.simulation.SimVehicle;
import de.pelrozo.xconstruction.simulation.Simulation;
import de.pelrozo.xconstruction.simulation.SimulationView;
import de.pelrozo.xconstructionfull.R;

import games.Leaderboards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * Level 1 (draft3): a gap from x 20 to 28 between two banks at y 13, static rails at y 12 up to
 * x 20 and from x 28, bases at (20,12), (28,12), (21,14), (27,14); the finish is at x 53. The
 * train is put at x 18 to keep the runs short.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationActTest {
    private Context context;
    private ActivityController<SimulationAct> controller;
    private SimulationAct act;

    @Before
    public void setUp() {
        context = Screens.context();
    }

    private static Point2D p(int x, int y) {
        return new Point2D(x, y);
    }

    private Level level(boolean bridge) {
        Level level = Level.load(Filesystem.openLevelStream("draft3"));
        // Clearing the file's vehicles leaves exactly one train, the one at x 18 next to the gap.
        level.getVehicles().clear();
        level.addVehicle(new Vehicle(p(18, 12), "Train01"));
        // The level's token becomes its leaderboard id, which the submit test reads scores back
        // under.
        level.setLeaderboardId(Filesystem.getLevelToken("draft3"));
        if (bridge) {
            // Three rails span the gap from x 20 to 28 with joints at 23 and 25, and the girders
            // brace each joint from both lower bases.
            level.addRail(new Rail(p(20, 12), p(23, 12)));
            level.addRail(new Rail(p(23, 12), p(25, 12)));
            level.addRail(new Rail(p(25, 12), p(28, 12)));
            level.addGirder(new Girder(p(21, 14), p(23, 12)));
            level.addGirder(new Girder(p(21, 14), p(25, 12)));
            level.addGirder(new Girder(p(27, 14), p(23, 12)));
            level.addGirder(new Girder(p(27, 14), p(25, 12)));
        }
        return level;
    }

    @After
    public void tearDown() {
        // Destroying the activity stops its run, as the cancel test checks, so no simulation
        // thread outlives its test; an activity that a test already destroyed is left alone.
        if (act != null && !act.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Starts the screen as BuildAct does. */
    private void start(Level level) {
        Intent intent = new Intent(context, SimulationAct.class)
                .putExtra("level", level).putExtra("levelname", "Level 1 (Easy)").putExtra("lastlevel", false);
        controller = Robolectric.buildActivity(SimulationAct.class, intent).setup();
        act = controller.get();
    }

    private String result() {
        return ((TextView) act.findViewById(R.id.sim_result)).getText().toString();
    }

    /** Lets the run go on in real time while the main looper follows, until a result shows. */
    private void awaitResult(int seconds) throws InterruptedException {
        // Polls every 100 ms of real time, ten times for each second asked, and stops as soon as
        // the result text is non-empty, so awaitResult(30) waits about 30 seconds at most.
        for (int i = 0; i < seconds * 10 && result().isEmpty(); i++) {
            Thread.sleep(100);
            // Advancing the main looper by the same 100 ms lets main-thread work, such as showing
            // the result, keep pace with the run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private float trainX() {
        return ((SimVehicle) act.simulation.getVehicles().get(0)).getPoint(0).position[0];
    }

    @Test
    public void aBridgeThatHoldsEndsInSuccessAndDoneReturnsOk() throws Exception {
        start(level(true));
        awaitResult(30);

        assertTrue(act.finished);
        assertTrue(result(), result().startsWith("Passed in"));
        act.findViewById(R.id.btn_sim_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutABridgeTheRunFailsAndDoneReturnsCanceled() throws Exception {
        start(level(false));
        awaitResult(20);

        assertEquals(context.getString(R.string.sim_failure), result());
        assertFalse(act.finished);
        act.findViewById(R.id.btn_sim_done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }

    @Test
    public void retryStartsAFreshRun() throws Exception {
        start(level(true));
        // Half a second of real time lets the train roll past its start at x 18.
        Thread.sleep(500);
        Simulation first = act.simulation;
        assertTrue(trainX() > 18);

        act.findViewById(R.id.btn_sim_retry).performClick();
        // Retry must end the old thread before replacing it, and the new run starts with the train
        // back left of x 18.
        assertFalse(first.isAlive());
        assertNotSame(first, act.simulation);
        assertTrue(trainX() < 18);
        assertTrue(act.simulation.isAlive());
    }

    @Test
    public void pauseHoldsTheTrainStill() throws Exception {
        start(level(true));
        Thread.sleep(300);
        act.findViewById(R.id.btn_sim_pause).performClick();
        // x is sampled 200 ms after pausing and again 500 ms later; while the run is held the two
        // must match exactly, with a delta of 0.
        Thread.sleep(200);
        float x = trainX();
        Thread.sleep(500);
        assertEquals(x, trainX(), 0);

        act.findViewById(R.id.btn_sim_pause).performClick();
        Thread.sleep(800);
        assertTrue(trainX() > x);
    }

    @Test
    public void cancelReturnsCanceledAndLeavingStopsTheRun() {
        start(level(true));
        act.findViewById(R.id.btn_sim_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());

        // The run is checked only after destroy, which must have stopped its thread.
        controller.pause().stop().destroy();
        assertFalse(act.simulation.isAlive());
    }

    @Test
    public void submittingSendsTheRemainingPartsToTheLevelsLeaderboard() {
        Level level = level(true);
        start(level);
        act.findViewById(R.id.btn_sim_submit).performClick();
        // The best score stored under the draft3 token must equal the parts the level still has
        // left, read from the same Level object that was passed in.
        assertEquals(Long.valueOf(level.getRemainingTotal()), Leaderboards.getBestScore(Filesystem.getLevelToken("draft3")));
    }

    /** Runs the physics of a level without a train for a short while, after a push at the start. */
    private Simulation run(Level level, Consumer<Simulation> push) throws InterruptedException {
        SimulationView view = new SimulationView(context, null);
        view.loadBackground(level.getBackground());
        Simulation simulation = new Simulation(level, view, null);
        // The push runs before startSimulation, so it changes the starting state rather than a
        // running one.
        push.accept(simulation);
        simulation.startSimulation();
        Thread.sleep(400);
        simulation.stopSimulation();
        // Joining after stopSimulation waits for the thread to end, so the test then reads a state
        // that no longer changes.
        simulation.join();
        return simulation;
    }

    private Level empty() {
        Level level = level(false);
        level.getVehicles().clear();
        return level;
    }

    @Test
    public void physicsRules() throws Exception {
        // a rope pulled over its limit breaks, and the rope splits in two
        Level roped = empty();
        roped.addRope(new Rope(p(21, 14), p(27, 14)));
        Simulation calm = run(roped, simulation -> { });
        assertEquals(1, calm.getRopeStrings().size());
        assertFalse(calm.getStatistics().springBroken);
        // Moves the start point of the rope's second spring 3 units down before the run; y grows
        // downward here, as the water check, where points above y 14 count as in air, shows.
        Simulation pulled = run(roped, simulation ->
                ((RopeString) simulation.getRopeStrings().get(0)).springs[1].start.position[1] += 3);
        assertEquals(2, pulled.getRopeStrings().size());
        assertTrue(pulled.getStatistics().springBroken);
        // The break adds exactly one mass point to the run's total.
        assertEquals(calm.getMassPoints().size() + 1, pulled.getMassPoints().size());

        // the ground pushes a point out along its normal, here straight up onto y 13
        Level buried = empty();
        buried.addGirder(new Girder(p(10, 15), p(12, 15)));
        Simulation ground = run(buried, simulation -> { });
        for (Object o : ground.getMassPoints()) {
            MassPoint point = (MassPoint) o;
            // Pinned points are skipped; every other point must sit within 0.2 of y 13 after the
            // 400 ms run.
            if (!point.pinned) assertEquals(13, point.position[1], 0.2f);
        }

        // water slows the points below its line
        Level flooded = empty();
        flooded.setWater(new Water(p(21, 14)));
        // One girder starts in the air at y 5 and the other under the water line at y 15, so each
        // falls from a known height.
        flooded.addGirder(new Girder(p(23, 5), p(25, 5)));
        flooded.addGirder(new Girder(p(23, 15), p(25, 15)));
        Simulation water = run(flooded, simulation -> { });
        float inAir = 0, inWater = 0;
        for (Object o : water.getMassPoints()) {
            MassPoint point = (MassPoint) o;
            if (point.pinned) continue;
            // Each drop is measured from its girder's start height; when a region holds several
            // points, the last one seen counts.
            if (point.position[1] < 14) inAir = point.position[1] - 5;
            else inWater = point.position[1] - 15;
        }
        assertTrue(inAir > 0.1f);
        // The drop in water must stay under 80% of the drop in air: if the air point fell 1.0, the
        // water point must fall less than 0.8.
        assertTrue(inWater < 0.8f * inAir);
    }
}
