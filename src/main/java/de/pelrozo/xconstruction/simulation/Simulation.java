/*
 * Turns a level into a mass-spring model and advances it on its own thread, reporting a win or a
 * loss to a listener. The constructor builds the model once. Member endpoints are merged through a
 * HashMap keyed by Point2D into mass points, and each girder, rail, rope or concrete member
 * becomes one or more springs. Vehicles become sprung boxes, linked into trains by their start
 * height. Each frame of run does six fixed sub-steps (spring forces, gravity, wheel-rail contact,
 * ground collision, integration, breaking, water drag, rope settling), then updates statistics and
 * sound, has the view draw, and checks the finish line and stalled vehicles. pause,
 * resumeSimulation and stopSimulation only set volatile flags that run polls.
 */
package de.pelrozo.xconstruction.simulation;

import android.graphics.Bitmap;

import de.pelrozo.xconstruction.Filesystem;
import de.pelrozo.xconstruction.GroundLookup;
import de.pelrozo.xconstruction.Preferences;
import de.pelrozo.xconstruction.level.Base;
import de.pelrozo.xconstruction.level.Concrete;
import de.pelrozo.xconstruction.level.Girder;
import de.pelrozo.xconstruction.level.Level;
import de.pelrozo.xconstruction.level.Point2D;
import de.pelrozo.xconstruction.level.Rail;
import de.pelrozo.xconstruction.level.Rope;
import de.pelrozo.xconstruction.level.Vehicle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Simulates a stress test on a construction level.
 * 
 * Emitted events: 
 * - GameWon: sent when all vehicles have passed the finish line
 * - GameLost: sent when a vehicle is stuck
 */
public class Simulation extends Thread {
    /**
     * Incremented once per sub-step, so six per frame; its low bits gate breaking and water drag,
     * and its value yields the elapsed time on a win.
     */
    private long tickCount;
    /**
     * Volatile because stopSimulation and startSimulation write it from other threads while run
     * reads it between sub-steps and before sound and drawing.
     */
    private volatile boolean running;
    private volatile boolean paused;
    /**
     * Gates only the scream sound and is read from preferences in the constructor; the train,
     * groan and win sounds ignore it.
     */
    private boolean soundEnabled;
    /**
     * SimVehicle objects appended group by group in buildStructure, so index 0 is the first
     * vehicle of the first group.
     */
    private Vector vehicles;
    private SimulationView view;
    /** The structure's mass points in the simulation */
    private Vector massPoints;
    Vector ropeStrings;
    private Spring[] concreteSprings;
    private Spring[] allSprings;
    private Spring[] railSprings;
    private Spring[] girderSprings;
    private GroundLookup ground;
    private Collection levelItems;
    /** Contact of a wheel with a rail */
    private SimPoint contact;
    /** The finish-line for the train - X-position in grid indices */
    private float finishX;
    /** Multiplier for the vehicles' speed, depending on the difficulty */
    private float speedFactor;
    /**
     * Consecutive frames in which some vehicle moved less than 0.5 horizontally. After 50 such
     * frames onGameLost is sent.
     */
    private long stillFrames;
    /**
     * The default 1e6 is above the 10000 threshold that step 5 treats as no water, so drag is
     * skipped unless the level defines water.
     */
    private float waterLevel;
    /**
     * Set to null after onGameWon or onGameLost, which makes the second event impossible once the
     * first has fired.
     */
    private IGameEventListener listener;
    
    /** The time we last finished a frame */
    private long lastFrameTime = 0;
    
    private SimulationStatistics statistics;
    
    /**
     * Package-private so that break listeners created with this simulation can reach it.
     */
    Sound sound;
    
    /**
     * buildStructure must run before the ground lookup and the finish line are set, and the view
     * must already be able to report its scaled width and context.
     */
    public Simulation(Level inLevel, SimulationView inView, IGameEventListener inListener) {
    	running = false;
    	paused = false;
        tickCount = 0;
        lastFrameTime = 0;
        
        ropeStrings = new Vector();
        ground = null;
        contact = new SimPoint(this);
        finishX = 1000;

        speedFactor = 1;
        stillFrames = 0;
        waterLevel = (float)1e6; // not visible if not set in level
        listener = null;
        statistics = new SimulationStatistics(this);
        
        soundEnabled = true;
        
        view = inView;
        listener = inListener;
        
        buildStructure(inLevel);
        ground = new GroundLookup(inLevel);
        view.setGroundLookup(ground);
        
        // set finish line a little bit beyond the right bound
        finishX = Level.toGridIndex(view.getScaledWidth()) + 3;
        
        // Kept only for getLevelItems; the simulation itself never reads these images.
        levelItems = inLevel.getImages();
        
        Preferences prefs = new Preferences(view.getContext());
		// When simulation sound is disabled, the Sound gets null instead of the view's context.
		sound = new Sound(
				prefs.isSimSoundEnabled() ? view.getContext() : null);
		
		// Difficulty scales WHEEL_IMPULSE in run, so level 2 gives 279.585 × 1.5 ≈ 419.38; any
		// other value keeps the factor of 1.
		switch (prefs.getDifficulty()) {
		case 0: speedFactor = 1.0f; break;
		case 1: speedFactor = 1.25f; break;
		case 2: speedFactor = 1.50f; break;
		}
		
		// Taken from a separate preference than the Sound above, so screams can be off while the
		// train sound is on.
		soundEnabled = prefs.isScreamSoundEnabled();
    }

    /**
     * Build the simulation structure from the given level
     * @param inLevel
     */
    private void buildStructure(Level inLevel) {
        
        // Two passes: first every member endpoint is put as a key with a null value, so endpoints
        // shared by several members map to one key if Point2D compares by coordinates; then each
        // key gets its MassPoint.
        HashMap hashedPoints = new HashMap();
        // Mapping from Point2D to MassPoint objects, later to be CREATED (thus null)
        
        {
        	Iterator it = inLevel.getGirders().iterator();
        	while (it.hasNext()) {
        	    Girder girder = (Girder)it.next();
        	    hashedPoints.put(new Point2D(girder.getX1(), girder.getY1()), null);
        	    hashedPoints.put(new Point2D(girder.getX2(), girder.getY2()), null);
        	}
        }
    	{
        	Iterator it = inLevel.getRails().iterator();
        	while (it.hasNext()) {
        	    Rail rail = (Rail)it.next();
        	    hashedPoints.put(new Point2D(rail.getX1(), rail.getY1()), null);
        	    hashedPoints.put(new Point2D(rail.getX2(), rail.getY2()), null);
        	}
    	}
    	{
        	Iterator it= inLevel.getRopes().iterator();
        	while (it.hasNext()) {
        	    Rope rope = (Rope)it.next();
        	    hashedPoints.put(new Point2D(rope.getX1(), rope.getY1()), null);
        	    hashedPoints.put(new Point2D(rope.getX2(), rope.getY2()), null);
        	}
    	}
        {
        	Iterator it = inLevel.getConcretes().iterator();
        	while (it.hasNext()) {
        	    Concrete concrete = (Concrete)it.next();
        	    hashedPoints.put(new Point2D(concrete.getX1(), concrete.getY1()), null);
        	    hashedPoints.put(new Point2D(concrete.getX2(), concrete.getY2()), null);
        	}
        }
        
        // Only an initial capacity; the Vector still grows when rope links, vehicle points and
        // points split off during breaking are added.
        massPoints = new Vector(hashedPoints.size() * 3); // room for the rope and vehicle points added later
        {
	    	// Replacing the value of an existing key is not a structural change to a HashMap, so
	    	// putting while iterating its key set does not throw.
	    	Iterator it = hashedPoints.keySet().iterator();
	    	while (it.hasNext()) {
	    	    Point2D point = (Point2D)it.next();
	    	    MassPoint massPoint = new MassPoint(point.x, point.y);
	    	    massPoints.add(massPoint);
	    	    hashedPoints.put(point, massPoint); // store pointer back into hash
	    	}
        }
        
        {
        	Iterator it = inLevel.getBases().iterator();
        	while (it.hasNext()) {
        	    Base base = (Base)it.next();
        	    // The lookup only succeeds when a base lies exactly on an endpoint already
        	    // collected above.
        	    MassPoint mpoint = (MassPoint)hashedPoints.get(new Point2D(base.getX(), base.getY()));
        	    if (mpoint != null) { // bases without a structure point are ignored
        		mpoint.pin();
        	    }
        	}
        }
        
        // One listener instance is shared by all girder, rail and concrete springs; rope springs
        // get their own per-rope listener instead.
        SpringBreakSoundListener springBreakSound = new SpringBreakSoundListener(this);

        Vector girderSpringList = new Vector(inLevel.getGirders().size());
    	Vector railSpringList = new Vector(inLevel.getRails().size());
    	Vector ropeSpringList = new Vector(inLevel.getRopes().size());
    	Vector concreteSpringList = new Vector(inLevel.getConcretes().size());
    	// This capacity counts only girders and rails; the Vector grows for ropes, concrete,
    	// vehicles and hitches.
    	Vector allSpringList = new Vector(girderSpringList.capacity() + railSpringList.capacity());
        {
	    	Iterator it = inLevel.getGirders().iterator();
	    	while (it.hasNext()) {
	    	    Girder girder = (Girder)it.next();
	    	    MassPoint point1 = (MassPoint)hashedPoints.get(new Point2D(girder.getX1(), girder.getY1()));
	    	    MassPoint point2 = (MassPoint)hashedPoints.get(new Point2D(girder.getX2(), girder.getY2()));
	    	    
	    	    // Endpoint state is overwritten by later members sharing the point: concrete sets
	    	    // 2 after girders, rails and ropes set 1, and pinned points are finally set to 3.
	    	    point1.state = point2.state = 1;
			    
	    	    final float steel_mass = 1.8f;
	    	    final float steel_strength = 17000.0f;
			    final float steel_tension_limit = 0.08f;
			    
			    Spring spring = new Spring(point1, point2, steel_mass, steel_strength, steel_tension_limit);
			    spring.setBreakListener(springBreakSound);
			    girderSpringList.add(spring);
	    	    allSpringList.add(spring);
	    	}
        }
        {
	    	Iterator it = inLevel.getRails().iterator();
	    	while (it.hasNext()) {
	    	    Rail rail = (Rail)it.next();
	    	    MassPoint point1 = (MassPoint)hashedPoints.get(new Point2D(rail.getX1(), rail.getY1()));
	    	    MassPoint point2 = (MassPoint)hashedPoints.get(new Point2D(rail.getX2(), rail.getY2()));
	    	    
	    	    // Static rails pin both ends in addition to any bases.
	    	    if (rail.isStatic()) {
	    	    	point1.pin();
	    	    	point2.pin();
	    	    }
	    	    
	    	    point1.state = point2.state = 1;
			    
	    	    final float steel_mass = 2.0f;
	    	    final float steel_strength = 16000.0f;
			    final float steel_tension_limit = 0.05f;
			    
			    Spring spring = new Spring(point1, point2, steel_mass, steel_strength, steel_tension_limit);
			    spring.setBreakListener(springBreakSound);
			    railSpringList.add(spring);
	    	    allSpringList.add(spring); 
	        	
	    	}
        }
        // Ropes
        {
	    	Iterator it = inLevel.getRopes().iterator();
	    	while (it.hasNext()) {
	    	    Rope rope = (Rope)it.next();
	    	    MassPoint point1 = (MassPoint)hashedPoints.get(new Point2D(rope.getX1(), rope.getY1()));
	    	    MassPoint point2 = (MassPoint)hashedPoints.get(new Point2D(rope.getX2(), rope.getY2()));
	    	    
	    	    // Create intermediate MassPoints so the rope can swing
	    	    float x1 = point1.position[0];
	    	    // Positions are read from the merged mass points, so they match the Point2D
	    	    // coordinates.
	    	    float y1 = point1.position[1];
	    	    float x2 = point2.position[0];
	    	    float y2 = point2.position[1];
	    	    float dx = x2 - x1;
	    	    float dy = y2 - y1;
	    	    float len = (float)Math.sqrt(dx*dx + dy*dy);
	    	    
	    	    final float linkLength = 1.8f;
	    	    // springCount is really the number of particles along the rope, and the number of
	    	    // links is one less. For len 5: ceil(5 / 1.8) = 3 particles, one new midpoint at t
	    	    // = 0.5, and two springs of 2.5 each.
	    	    int springCount = (int)Math.ceil(len/linkLength);
	    	    // A zero-length or very short rope still gets its two endpoints and one spring.
	    	    springCount = Math.max(springCount, 2); // at least the two end points
	    	    Vector particles = new Vector(springCount);
	    	    particles.add(point1);
	        	for (int i=1; i < springCount-1; i++) {
	        		// t runs over (0, 1) exclusive, so the interior points are evenly spaced and
	        		// the two ends reuse the shared endpoint objects.
	        		float t = (float)i / (springCount - 1);
	        		float x = x1 + t * dx;
	        		float y = y1 + t * dy;
	            	MassPoint p = new MassPoint(x, y);
	            	particles.add(p);                
	            	massPoints.add(p);
	            }
	        	// add mass point #2 for the rope
	        	particles.add(point2);
	        	
	        	// Intermediate rope points keep whatever state MassPoint starts with; only the
	        	// ends are set here.
	        	point2.state = point1.state = 1;
	    	    
	    	    final float strength = 12000.0f;
	    	    final float tensionLimit = 0.08f;
	    	    final float mass = 0.7f;
	    		
	    	    // Rope springs go into allSprings for physics and into their RopeString, but not
	    	    // into any typed array, so rope stress is read through ropeStrings later.
	    	    Vector ropeSprings = new Vector(springCount);
	        	for (int i=0; i<springCount - 1; i++) {
	    	    	Spring spring = new Spring((MassPoint)particles.get(i), (MassPoint)particles.get(i+1), mass, strength, tensionLimit);
	    	    	ropeSpringList.add(spring);
	    	    	allSpringList.add(spring);
	    	    	ropeSprings.add(spring);
	        	}
	        	
	        	RopeString ropeStr = new RopeString(ropeSprings);
	        	ropeStrings.add(ropeStr);
	        	
	        	// A listener is created per rope so that a break can be attributed to that
	        	// RopeString.
	        	RopeBreakListener ropeBreakSound = new RopeBreakListener(this, ropeStr);
	        	Iterator itSprings = ropeSprings.iterator();
	        	while (itSprings.hasNext()) {
	        		((Spring)itSprings.next()).setBreakListener(ropeBreakSound);
	        	}
	    	}
        }  
        {
	    	Iterator it = inLevel.getConcretes().iterator();
	    	while (it.hasNext()) {
	    	    Concrete concrete = (Concrete)it.next();
	    	    MassPoint point1 = (MassPoint)hashedPoints.get(new Point2D(concrete.getX1(), concrete.getY1()));
	    	    MassPoint point2 = (MassPoint)hashedPoints.get(new Point2D(concrete.getX2(), concrete.getY2()));
	    	    
			    final float concrete_mass = 6.0f;
			    final float concrete_strength = 15000.0f;
			    final float factor = 3.0f;
			    final float concrete_tension_limit = 0.0f;
	    	    
			    // Concrete endpoints get state 2, overriding the 1 set by any girder, rail or rope
			    // sharing them, unless they are pinned.
			    point2.state = point1.state = 2;
			    
			    // Effective strength is 3 × 15000 = 45000; setLimits replaces the zero tension limit.
			    Spring spring = new Spring(point1, point2, concrete_mass, factor*concrete_strength, concrete_tension_limit);
			    // Replaces the zero limit passed to the constructor; in run, positive strain is
			    // compared with tensionLimit and negative strain with compressionLimit.
			    spring.setLimits(0.15f, 0.025f);
			    
			    spring.setBreakListener(springBreakSound);
	    	    
			    concreteSpringList.add(spring);
	    	    allSpringList.add(spring); 
	    	}
        }
        
        {
        	// Runs after all members, so state 3 for pinned points wins over any value set above;
        	// rope midpoints and vehicle points are added after this only if pinned later, which
        	// nothing here does.
        	Iterator it = massPoints.iterator();
        	while (it.hasNext()) {
        		MassPoint p = (MassPoint)it.next();
        		if (p.pinned) {
        			p.state = 3;
        		}
        	}
        }
        
        // group vehicles by their Y-position
        LinkedHashMap levelVehicles = new LinkedHashMap();
        {
        	// A LinkedHashMap keeps the groups in the order their first vehicle appears, and
        	// vehicles with equal Y become one train in level order.
        	Iterator it = inLevel.getVehicles().iterator();
        	while (it.hasNext()) {
        	    Vehicle v = (Vehicle)it.next();
        	    Integer key = new Integer(v.getY());
        	    if (!levelVehicles.containsKey(key)) {
        	    	levelVehicles.put(key, new Vector());
        	    }
        	    
        	    Vector group = (Vector)levelVehicles.get(key);
        	    group.add(v);
        	}
        }
        
        vehicles = new Vector(inLevel.getVehicles().size());
        {
        	Iterator itGroups = levelVehicles.keySet().iterator();
        	while (itGroups.hasNext()) {
        	    Integer key = (Integer)itGroups.next();
        	    Vector vecGroup = (Vector)levelVehicles.get(key);
        	    
        	    Vector simGroup = new Vector();
        	    {
        	    	Iterator it = vecGroup.iterator();
        	    	while (it.hasNext()) {
        	    	    Vehicle vehicle = (Vehicle)it.next();
        	    	    
        	    	    // One bitmap is loaded per vehicle; its pixel size divided by the grid
        	    	    // size gives the box size in grid units.
        	    	    Bitmap bmp = Filesystem.loadVehicleBitmap(vehicle.getResourceName());
        	    	    
        	    	    // Create a simulation object = a box with wheels
        	    	    float bmpWidth = bmp.getWidth() / Level.getGridSizeFloat();
        	    	    float bmpHeight = bmp.getHeight() / Level.getGridSizeFloat();
        	    	    float sideSkew = 0.8f; // non-orthogonal house walls
        	    	    
    	    	    	// The vehicle's X is its right edge and the box extends to smaller X and
    	    	    	// upward, since positive Y is downward. With width 4 and sideSkew 0.8 at x
    	    	    	// = 10: wheelLeft 9.8, wheelRight 6.2, roofLeft 6.8, roofRight 9.2,
    	    	    	// floorLeft 9.2, floorRight 6.8.
    	    	    	MassPoint wheelLeft = new MassPoint(vehicle.getX() - sideSkew*0.25f, vehicle.getY());
    	    	    	MassPoint wheelRight = new MassPoint(vehicle.getX() - bmpWidth + sideSkew*0.25f, vehicle.getY());
    	    	    	MassPoint roofLeft = new MassPoint(vehicle.getX() - bmpWidth + sideSkew, vehicle.getY() - bmpHeight);
    	    	    	MassPoint roofRight = new MassPoint(vehicle.getX() - sideSkew, vehicle.getY() - bmpHeight);
    	    	    	MassPoint floorLeft = new MassPoint(vehicle.getX() - sideSkew, vehicle.getY());
    	    	    	MassPoint floorRight = new MassPoint(vehicle.getX() - bmpWidth + sideSkew, vehicle.getY());
    	    	    	
    	    	    	final float wheelMass = 1.5f;
    	    	    	final float wheelStrength = 17000.0f;
    	    	    	final float wheelTensionLimit = 1.0f;
    	    	    	
    	    	    	// The four edges and two diagonals of the box all use full strength, and
    	    	    	// the tension limit of 1.0 keeps them far from breaking in the 0.5-clamped
    	    	    	// strain range.
    	    	    	Spring axle = new Spring(wheelLeft, wheelRight, wheelMass, wheelStrength, wheelTensionLimit);
    	        		Spring wallRight = new Spring(wheelRight, roofLeft, wheelMass, wheelStrength, wheelTensionLimit);
    	        		Spring roof = new Spring(roofLeft, roofRight, wheelMass, wheelStrength, wheelTensionLimit);
    	    	        Spring wallLeft = new Spring(roofRight, wheelLeft, wheelMass, wheelStrength, wheelTensionLimit);
    	    	        Spring diagonal1 = new Spring(wheelLeft, roofLeft, wheelMass, wheelStrength, wheelTensionLimit);
    	    	        Spring diagonal2 = new Spring(wheelRight, roofRight, wheelMass, wheelStrength, wheelTensionLimit);
    	    	        // the floor points are held more loosely
    	    	    	Spring floorLeft1 = new Spring(wheelLeft, floorLeft, wheelMass, wheelStrength*0.5f, wheelTensionLimit);
    	    	    	// Floor points hang from one wheel and one roof corner at half strength,
    	    	    	// so they can sag relative to the box.
    	    	    	Spring floorLeft2 = new Spring(roofRight, floorLeft, wheelMass, wheelStrength*0.5f, wheelTensionLimit);
    	    	    	Spring floorRight1 = new Spring(wheelRight, floorRight, wheelMass, wheelStrength*0.5f, wheelTensionLimit);
    	    	    	Spring floorRight2 = new Spring(roofLeft, floorRight, wheelMass, wheelStrength*0.5f, wheelTensionLimit);
    	    	    	
    	    	    	SimVehicle simVehicle = new SimVehicle(wheelLeft, wheelRight, roofLeft, roofRight, floorLeft, floorRight);
    	    	    	simVehicle.setImage(bmp);
    	    	    	
    	    	    	// Only the points marked here are tested against rails in run; the roof
    	    	    	// points never touch rails.
    	    	    	simVehicle.markRailPoint(0);
    	    	    	simVehicle.markRailPoint(1);
    	    	    	simVehicle.markRailPoint(4);
    	    	    	simVehicle.markRailPoint(5);
    	    	    		    	    	
    	    	    	// the first vehicle of a group
    	    	    	if (simGroup.isEmpty()) {
        	    	    	// Only the first vehicle of each group gets a forward force on its
        	    	    	// marked points, and it pulls the rest through the hitches.
        	    	    	simVehicle.markDriven(0);
        	    	    	simVehicle.markDriven(1);
    	    	    	}

    	    	        // The vehicle points join massPoints after all structure points, so
    	    	        // gravity, ground collision and integration treat them like any other
    	    	        // particle.
    	    	        massPoints.add(wheelLeft);
    	        		massPoints.add(wheelRight);
    	        		massPoints.add(roofLeft);
    	        		massPoints.add(roofRight);	
    	        		massPoints.add(floorLeft);
    	        		massPoints.add(floorRight);	
    	        		
    	        		// Vehicle and hitch springs go only into allSprings, so they take part in
    	        		// physics and breaking but not in the stress statistics or groan checks.
    	        		allSpringList.add(axle);
    	        		allSpringList.add(wallRight);
    	        		allSpringList.add(roof);
    	    	        allSpringList.add(wallLeft);
    	    	        allSpringList.add(diagonal1);
    	    	        allSpringList.add(diagonal2);
    	        		allSpringList.add(floorLeft1);
    	    	        allSpringList.add(floorLeft2);
    	    	        allSpringList.add(floorRight1);
    	    	        allSpringList.add(floorRight2);
    	    	    	
    	    	    	simGroup.add(simVehicle);	    	    	
        	    	}
        	    }
	    	    
        	    // link the boxes to form a train
        	    for (int i=0; i+1 < simGroup.size(); i++) {
        	    	SimVehicle head = (SimVehicle)simGroup.get(i+0);
        	    	SimVehicle tail = (SimVehicle)simGroup.get(i+1);
        	    	// the longer the train, the stronger the hitch
        	    	float fpressHitch = 1200.0f * simGroup.size();
        	    	// Hitch strength grows with train length: for 3 vehicles it is 3600 per hitch,
        	    	// and there are 2 hitches, from point 1 of each vehicle to point 0 of the
        	    	// next.
        	    	Spring springHitch = new Spring(head.getPoint(1), tail.getPoint(0), 2, fpressHitch, 0.09f);
        	    	springHitch.setLimits(0.45000002f, 0.09f);
        	    	allSpringList.add(springHitch);
        	    }
        	    
        	    // Groups are appended in key order, so each group keeps its driven lead vehicle
        	    // first.
        	    vehicles.addAll(simGroup);
        	}
        }
       
        // Arrays are built once for fast indexed access in run; springs re-attached during
        // breaking stay in the same arrays.
        allSprings = (Spring[])allSpringList.toArray(new Spring[allSpringList.size()]);
        girderSprings = (Spring[])girderSpringList.toArray(new Spring[girderSpringList.size()]);
        railSprings = (Spring[])railSpringList.toArray(new Spring[railSpringList.size()]);
        concreteSprings = (Spring[])concreteSpringList.toArray(new Spring[concreteSpringList.size()]);

        // Runs only after every spring exists; run calls updateMass again for both points involved
        // when a spring is re-attached.
        for (int i=0; i<massPoints.size(); i++) {
        	((MassPoint)massPoints.get(i)).updateMass();
        }
        
        // Water is a single horizontal level taken from the level's water Y.
        if (inLevel.getWater() != null) {
        	waterLevel = inLevel.getWater().getY();
        }
    }    

    public final void startSimulation() {
    	// running must be true before start, or run would leave its loop at once.
    	running = true;
    	super.start();
    }

    public final void stopSimulation() {
        // Releases sound before clearing running, while run may still be inside a frame; run
        // checks running between sub-steps and before sound and drawing.
        sound.release();
        running = false;
    }

    /** Pause the simulation (e.g. on call) */
    public final void pause() {
    	// run keeps looping but only sleeps 500 ms per pass, so ticks and pacing stop until
    	// resumed.
    	paused = true;
    }

    /** Resume the simulation after a pause() call */
    public final void resumeSimulation() {
    	// Clears the flag, so run's next pass does a full frame again.
    	paused = false;
    }
    
    /**
     * The getters return the live internal collections and arrays, which run keeps changing from
     * its own thread.
     */
    public final Spring[] getGirderSprings() {
		return girderSprings;
	}

	public final Spring[] getRailSprings() {
		return railSprings;
	}

	/** 
	 * The ropes within this physical simulation.
	 */
	public final Vector getRopeStrings() {
		// Package-private field also exposed here; its RopeStrings hold the springs that run
		// shortens in step 6.
		return ropeStrings;
	}

	public final Spring[] getConcreteSprings() {
		return concreteSprings;
	}

	public final List getMassPoints() {
		return massPoints;
	}

	public final List getVehicles() {
		return vehicles;
	}

	public final Collection getLevelItems() {
		return levelItems;
	}

	public final SimulationStatistics getStatistics() {
		return statistics;
	}
    
	/**
	 * Run the simulation.
	 * First we compute the forces, then their integration into velocities and positions. 
	 */
	@Override
	public void run() {
    	// Each pass of the outer loop is one frame: six physics sub-steps, statistics, sound,
    	// drawing, end checks and pacing.
    	while (running) {
    		if (!paused) {
    		
		        // Each sub-step advances 1/120 s, so six advance 0.05 s, which matches the 50 ms
		        // minimum frame time below and lets simulated time follow real time.
		        for (int stage = 0; stage < 6 && running; stage++) {
		        	this.tickCount++;
		        	
		        	// Read on every sub-step, although breaking only swaps spring endpoints and
		        	// never changes the array.
		        	int springCount = allSprings.length;
		        			
		            // Step 1: spring forces between mass points
		        	for (int i=0; i<springCount; i++) {
		            	Spring spring = allSprings[i];
		            	MassPoint start = spring.start;
		            	MassPoint end = spring.end;
		
		            	// dx and dy point from end to start; the same direction is used for
		            	// damping and for the equal and opposite forces.
		            	float dx = start.position[0] - end.position[0];
		    		    float dy = start.position[1] - end.position[1];
		    			float len = (float)Math.sqrt(dx*dx + dy*dy);
		    		    
		    			// relative deflection: NO STRESS = 0, OVERSTRESS = +, SHRINK = -
		    			float stress = (len - spring.restLength) / spring.restLength;
		    			if (stress < -0.5f) stress = -0.5f;
		    			if (stress > +0.5f) stress = +0.5f;
		    			
		    			// cache the strain for view and sound
		    			spring.strain = stress;
		
		    		    // Positive stress gives a negative force along (end → start), so start is
		    		    // pulled toward end and, through the subtraction below, end toward start.
		    		    float invLen = 1.0f / len;
		    		    float dirX = dx * invLen;
		    		    float dirY = dy * invLen;
		    		    
		    		    // A positive stress pulls the ends together.
		    		    float force = stress * -spring.stiffness;
		
		            	// damping along the spring direction
		    	        float damping = ((start.velocity[0] - end.velocity[0]) * dirX + (start.velocity[1] - end.velocity[1]) * dirY) * -10.0f;
		
		        	    // Damping is minus 10 times the relative velocity projected on the spring,
		        	    // so only stretching or closing speed is resisted, not sideways motion.
		        	    float accelX = dirX * (force + damping);
		        	    float accelY = (force + damping) * dirY;
		
		        	    // action = reaction
		        	    start.force[0] += accelX;
		        	    start.force[1] += accelY;
	        	    	
		        	    // Adding to start and subtracting from end keeps the spring's net force
		        	    // zero.
		        	    end.force[0] -= accelX;
		        	    end.force[1] -= accelY;
		            }
		            
	        	    // Step 2: gravity
		            int pointCount = massPoints.size();
		            // Forces accumulate over all the steps and are cleared only in step 3 after
		            // integration.
		            for (int i=0; i<pointCount; i++) {
		            	MassPoint point = (MassPoint)massPoints.get(i);
	            	    // Adding positive Y makes gravity point downward in screen coordinates.
	            	    point.force[1] += point.mass * 9.81f;
		            }
		
		            // Vehicle movement: impulse at the wheels on a rail contact
	                for (Iterator it = vehicles.iterator(); it.hasNext(); ) {
	                    SimVehicle vehicle = (SimVehicle)it.next();
	                    
	                    // skip vehicles that have turned over or are tilted too much
	                    float dx = vehicle.getPoint(0).position[0] - vehicle.getPoint(1).position[0];
	                    // A vehicle is skipped when point 0 is left of point 1 (dx < 0) or the
	                    // slope reaches 0.5; for example dx 3 and dy 1.6 give 3.2 ≥ 3, so it is
	                    // skipped.
	                    float dy = vehicle.getPoint(0).position[1] - vehicle.getPoint(1).position[1];
	                    if ((dx < 0) || ((Math.abs(dy) * 2) >= Math.abs(dx))) {
	                    	continue;
	                    }
	                	
	        			// A downward force applied to the ends of the rail under a wheel, not to
	        			// the wheel; the speed factor of the difficulty scales it.
	        			final float WHEEL_IMPULSE = 279.585f * speedFactor;
	        			
	        			for (int i = 0; i < SimVehicle.getPointCount(); i++) {
		        			if (!vehicle.isRailPoint(i)) {
		        				continue;
		        			}

		        			MassPoint point = vehicle.getPoint(i);
		        			// Stays true unless some rail segment is found within 0.2 of the
		        			// point; only a point touching a rail gets drive force.
		        			boolean airborne = true;
		        			// Rails are scanned linearly and the first one in contact wins because
		        			// of the break below.
		        			for (int j=0; j<railSprings.length; j++) {
		        				Spring spring = railSprings[j];
		        	            MassPoint p1 = spring.start;
		        	            MassPoint p2 =  spring.end;
		        	            
		        				float cx = point.position[0];
		        				float cy = point.position[1];
		        	            // Quick reject when the point lies horizontally outside the rail's
		        	            // X span; a vertical rail only passes when X is exactly on it.
		        	            if (
		        				((cx < p1.position[0]) && (cx < p2.position[0])) || 
		        				((cx > p1.position[0]) && (cx > p2.position[0]))) {
		        	            	continue;
		        	            }
		
		        	            // project the point onto the rail segment
		        	            float dcx = cx - p1.position[0];
		        	            float dcy = cy - p1.position[1];
		        	            
		        	            float ddx = p2.position[0] - p1.position[0];
		        	            float ddy = p2.position[1] - p1.position[1];
		        	            
		        				// ddx and ddy become a unit direction here; dividing by segLen
		        				// again below turns the projected length into a fraction of the
		        				// segment.
		        				float segLen = (float)Math.sqrt(ddx*ddx + ddy*ddy);
		        				float fFactor = 1.0f / segLen;
		        	            ddx *= fFactor;
		        	            ddy *= fFactor;
		        	            
		        	            // relative position along the segment (0 .. 1)
		        	            fFactor = 1.0f / segLen;
		        	            // Fraction along the rail. For p1 (0,0), p2 (4,0) and a point at
		        	            // (1, 0.1): the projection is 1, divided by 4 gives 0.25.
		        	            float dotProduct = (dcx * fFactor) * ddx + (dcy * fFactor) * ddy;
		        	                 	            
		        	            boolean intersect = false;
		        	            // A small margin past both ends keeps wheels from dropping through
		        	            // joints between adjacent rails.
		        	            if ((dotProduct >= -0.01f) && (dotProduct <= 1.01f)) {
		        		            // The closest rail point: in the example (1, 0), at distance
		        		            // 0.1 ≤ 0.2, so there is contact with weight 0.25.
		        		            float xp = p1.position[0] + ddx * dotProduct * segLen;
		        		            float yp = p1.position[1] + ddy * dotProduct * segLen;
		        	            	// check the distance
		        		            dcx = xp - cx;
		        		            dcy = yp - cy;
		        		            float dist = (float)Math.sqrt(dcx*dcx + dcy*dcy);
		        		            if (dist <= 0.2f) {
		        		            	intersect = true;
		        		            	// contact is one reused scratch object, overwritten for
		        		            	// every wheel and rail.
		        		            	contact.position.x = xp;
		        		            	contact.position.y = yp;
		        		            	contact.weight = dotProduct;
		        		            }
		        	            }
		        	            if (intersect) {
		        	            	// keep the wheel on the rail and push the rail's end points
		        	            	if (point.position[1] > contact.position.y) {
		        	            		// Only a wheel that sank below the rail (larger Y) is
		        	            		// lifted back and loses its vertical speed; a wheel within
		        	            		// 0.2 above still counts as on the rail but does not load
		        	            		// it.
		        	            		point.position[1] = contact.position.y;
		        	            		point.velocity[1] = 0;
		        	            		
		        	            		// The load is split linearly: with weight 0.25, p1 gets
		        	            		// 0.75 and p2 0.25 of WHEEL_IMPULSE.
		        	            		float skew = contact.weight;
		        	            		p1.force[1] += (1.0f-skew) * WHEEL_IMPULSE;
		        	            		p2.force[1] += skew * WHEEL_IMPULSE;
		        	            	}
		        	            	airborne = false;
		        	            	break;
		        	            }
		        			} // next railSprings
		        			
		        			// Driving force scales with the total vehicle count across all trains:
		        			// 4 vehicles give 60 per driven point.
		        			if ((!airborne) && vehicle.isDriven(i)) {
		        				point.force[0] += 15.0f * vehicles.size();
		        			}
		        		} // next wheel
	                } // next vehicle
	                
	                // Ground collision: reflect the motion and push the point out of the ground
	                {
	                	// A point below the ground height at its X is reflected off the ground
	                	// normal of its truncated integer column, damped, then moved out of the
	                	// ground.
	                	int pointCount2 = massPoints.size();
	                	for (int i=0; i<pointCount2; i++) {
	                		MassPoint point = (MassPoint)massPoints.get(i);
	                		float y = point.position[1];
	                		float groundY = ground.getHeight(point.position[0]);
	                		if (y > groundY) {
	                			int column = (int)point.position[0];
	                			float normalX = ground.getNormalX(column);
	                			float normalY = ground.getNormalY(column);
	                			// v − 2(v·n)n mirrors the velocity about the surface, assuming the
	                			// normal is unit length.
	                			float dot = point.velocity[0] * normalX + point.velocity[1] * normalY;
	                			point.velocity[0] += -2.0f * dot * normalX;
	                			point.velocity[1] += dot * -2.0f * normalY;
	                			point.velocity[0] *= point.damping;
	                			point.velocity[1] *= point.damping;
	                			
	                			boolean resolved = false;
	                			float step = 0.02f;
	                			// For a small penetration of at most 0.02, the search is skipped
	                			// and the point is just set onto the surface.
	                			if (y - groundY > 0.02f) {
	                				// Tries distances 0.02, 0.05, 0.095, 0.1625, 0.26375,
	                				// 0.415625, 0.6434375 and 0.98515625 along the normal, since
	                				// step grows 1.5 times after each try; the next, about 1.498,
	                				// exceeds 1.
	                				for (float distance = 0.02f; distance <= 1.0f; distance += step) {
	                					float nx = point.position[0] + normalX * distance;
	                					float ny = point.position[1] + normalY * distance;
	                					if (ny <= ground.getHeight(nx)) {
	                						point.position[0] = nx;
	                						point.position[1] = ny;
	                						resolved = true;
	                						break;
	                					}
	                					step *= 1.5f;
	                				}
	                			}
	                			// If no tried offset left the ground, the point drops straight to
	                			// the surface height without moving in X.
	                			if (!resolved) {
	                				point.position[1] = groundY;
	                			}
	                		}
	                	}
	                }
		            
		            // Step 3: Advance positions of all particles
		            {
			            // Semi-implicit Euler with dt 1/120: the velocity is updated from force
			            // minus 1.5 × velocity, then the position moves with the new velocity.
			            int pointCount2 = massPoints.size();
			            for (int i=0; i<pointCount2; i++) {
			            	MassPoint point = (MassPoint)massPoints.get(i);
		                	// Pinned points never move, but their forces are still cleared below,
		                	// so the forces pushed onto them do not carry over.
		                	if (!point.pinned) {
		                		point.velocity[0] += 0.008333334f * point.inverseMass * (point.force[0] + -1.5f * point.velocity[0]);
		                		point.velocity[1] += 0.008333334f * point.inverseMass * (point.force[1] + -1.5f * point.velocity[1]);
		                		point.position[0] += 0.008333334f * point.velocity[0];
		                		point.position[1] += 0.008333334f * point.velocity[1];
		                	}
	            			
	            			point.force[0] = 0;
	        				point.force[1] = 0;
			            }
		            }
	                
		            // Step 4: Cut points if the spring broke, but only in even ticks
		        	if (0 == (tickCount & 1)) {
				        for (int i=0; i<allSprings.length; i++) {
				        	Spring spring = allSprings[i];
		        			// Positive strain is tested against tensionLimit and negative strain,
		        			// as a magnitude, against compressionLimit.
		        			if (spring.strain > 0 ? !(spring.strain <= spring.tensionLimit) : !(-spring.strain <= spring.compressionLimit)) {
		        				MassPoint start = spring.start;
		        				MassPoint end = spring.end;
		    		        	MassPoint compressedCandidate;
		    		        	MassPoint stayingCandidate;
		    		        	// The end with more springs is split off, keeping the less
		    		        	// connected end; a tie splits the start.
		    		        	if (end.getSpringCount() > start.getSpringCount()) {
		    			    		compressedCandidate = end;
		    			    		stayingCandidate = start;
		    		        	} else {
		    			    		compressedCandidate = start;
		    			    		stayingCandidate = end;
		    		        	}
		    		        	
		    		        	// detach the spring onto a new copy of the particle
		    		        	if ((compressedCandidate.getSpringCount() != 1) && !compressedCandidate.pinned) {
			    		        	// A point with only this spring, or a pinned point, is not
			    		        	// split, and the spring stays overstressed and is tested again
			    		        	// next even tick.
			    		        	float dx = compressedCandidate.position[0] - stayingCandidate.position[0];
			    		        	float dy = compressedCandidate.position[1] - stayingCandidate.position[1];
			    		        	float len = (float)Math.sqrt(dx*dx + dy*dy);
			    		        	
			    		        	// The new point is placed exactly rest length away from the
			    		        	// staying point in the current direction, so the broken spring
			    		        	// starts unstressed.
			    		        	dx = (dx / len) * spring.restLength;
			    		        	dy = (dy / len) * spring.restLength;
			    		        	float xn = stayingCandidate.position[0] + dx;
			    		        	float yn = stayingCandidate.position[1] + dy;
		
			    		        	MassPoint p2 = new MassPoint(xn, yn);
			    	            	// The new point gets the negated velocity of the point it
			    	            	// leaves.
			    	            	p2.velocity[0] = -compressedCandidate.velocity[0];
			    	            	p2.velocity[1] = -compressedCandidate.velocity[1];
			    		        			    		        	
		    		        		if (compressedCandidate == start) spring.setStart(p2);
		    		        		else spring.setEnd(p2);
		    	            			    		        			    		        
			    		        	// Both points' masses are recomputed after the spring moved
			    		        	// from one to the other.
			    		        	p2.updateMass();
			    		        	compressedCandidate.updateMass();

			    		        	// The new point joins massPoints immediately; later steps read
			    		        	// the size again, so it is simulated from the next step on.
			    		        	massPoints.add(p2);		    		        	
			
			    		        	if (spring.getBreakListener() != null) {
			    		        		// The listener gets 0 when the start was detached and 1
			    		        		// when the end was.
			    		        		spring.getBreakListener().onSpringBreak(spring, compressedCandidate == start ? 0 : 1);
			    		        	}
		
			    		        	// Stays true once set; nothing in this class clears it.
			    		        	statistics.springBroken = true;
		    		        	}
		    	            }
				        } // next spring
		        	}
		        	
		            // Step 5: slow down particles below the water level
		        	if ((0 == (tickCount & 2)) && !(waterLevel > 10000)) {
			            int pointCount2 = massPoints.size();
			            for (int i=0; i<pointCount2; i++) {
			            	MassPoint point = (MassPoint)massPoints.get(i);
			            	// Larger Y is lower, so this means below the water surface.
			            	if (point.position[1] > waterLevel) {
			            		point.velocity[0] *= 0.93f;
			            		point.velocity[1] *= 0.94f;
			            	}
			            }
		        	}
		            
		            // Step 6: shorten the ropes slightly in the beginning
		        	if ((tickCount < 200) && (tickCount % 10)==0) {
		        		for (Iterator itRope = this.ropeStrings.iterator(); itRope.hasNext(); ) {
		        			RopeString ropeStr = (RopeString)itRope.next();
		                    for (int j=0; j<ropeStr.springs.length;j++) {
		                    	float factor = 0.999f;
		                    	ropeStr.springs[j].restLength *= factor;
		                    }
		        		}
		        	}

		    	}
		        
		        // Gather the maximum stress into the statistics
		        int tempMaxStress = statistics.maxStress;
		        {
		        	// maxStress starts from its previous value, so it holds the peak over the
		        	// whole run; vehicle and hitch springs are not included.
		        	for (int i=0; i<girderSprings.length; i++) {
		        		girderSprings[i].updateBreakLevel();
		        		if (girderSprings[i].breakLevel > tempMaxStress) tempMaxStress = girderSprings[i].breakLevel;
		        	}
		
		        	for (int i=0; i<railSprings.length; i++) {
		        		railSprings[i].updateBreakLevel();
		        		if (railSprings[i].breakLevel > tempMaxStress) tempMaxStress = railSprings[i].breakLevel;
		        	}
	        	
		        	for (int i=0; i<concreteSprings.length; i++) {
		        		concreteSprings[i].updateBreakLevel();
		        		if (concreteSprings[i].breakLevel > tempMaxStress) tempMaxStress = concreteSprings[i].breakLevel;
		        	}
		
		    		Iterator it = ropeStrings.iterator();
		        	while (it.hasNext()) {
		            	RopeString ropeStr = (RopeString)it.next();
		            	for (int i=0; i<ropeStr.springs.length; i++) {
		            		Spring spring = ropeStr.springs[i];
		            		spring.updateBreakLevel();
		            		if (spring.breakLevel > tempMaxStress) tempMaxStress = spring.breakLevel;
		                }
		        	}
		        	        	
		        	statistics.maxStress = tempMaxStress;
		        }

    	        // Sound is skipped once running is cleared, for example by stopSimulation or a
    	        // loss during this frame.
    	        if (running) {
		        	// Find the train's speed and apply the train sound
		        	float trainSpeed = 0;
		
	                // Train speed is the largest horizontal speed of any vehicle's point 0,
	                // ignoring vehicles whose point 0 moves vertically faster than 1.
	                for (Iterator it = vehicles.iterator(); it.hasNext(); ) {
	                    SimVehicle vehicle = (SimVehicle)it.next();
	           			MassPoint point = vehicle.getPoint(0);
	           			float speed = Math.abs(point.velocity[0]);
	    	            
	           			// Skip airborne vehicles' speed
	        			if (Math.abs(point.velocity[1]) > 1.0f) {
	        				continue;
	        			}
	
	    	    		if (speed > trainSpeed) {
	    	    			trainSpeed = speed;
	    	    		}
	    	    	}
	
	        	    sound.updateTrain(trainSpeed);
					
	        	    if (soundEnabled) {
	        	    	// all vehicles but the first one can scream before the finish line is reached
		                for (Iterator it = vehicles.iterator(); it.hasNext(); ) {
		                    SimVehicle vehicle = (SimVehicle)it.next();
		                    // The first vehicle of the whole list is skipped, which is the lead of
		                    // the first group only; leads of other groups can still scream.
		                    if (vehicle == vehicles.get(0)) {
		                    	continue;
		                    }
		                    // is falling fast?
		           			MassPoint point = vehicle.getPoint(0);
		        			// Positive vertical velocity means falling; a vehicle past the finish
		        			// line never screams.
		        			if ((point.velocity[1] > 3) && (point.position[0] < finishX)) {
		        				sound.playScream();
		        			}
		        		}
	        	    }
	        	    
	        	    // play groan for girders only
	        	    for (Spring spring: girderSprings) {
	        	    	// Uses the break levels just updated this frame; the threshold of 70
	        	    	// applies only to girders.
	        	    	if (spring.breakLevel >= 70) {
	        	    		sound.playGroan(spring);
	        	    	}
	        	    }
		    	}
		    	
	        	// Drawing happens on this simulation thread once per frame after all sub-steps.
	        	if (running) {
	        		view.drawFrame();
	        	}
		
		        // Check vehicles, whether we've reached the finish
                boolean theEnd = true;
	            // All vehicles must have point 0 at or past finishX; with no vehicles at all the
	            // check holds in the first frame.
	            for (Iterator it = vehicles.iterator(); it.hasNext(); ) {
	                SimVehicle vehicle = (SimVehicle)it.next();
	                
	    			MassPoint point = vehicle.getPoint(0);
	    			if (point.position[0] < finishX) {
	        			theEnd = false;
	        			break;
	    			}
	            }

	            // Clearing the listener stops onGameLost from firing later, and vice versa.
	            if (theEnd && (listener != null)) {
	            	// elapsed milliseconds at 120 ticks per second
	            	statistics.elapsedTime = (long)(((double)this.tickCount * 0.0083333333f) * 1000.0f);
	            	// A win neither stops the loop nor clears running, so the simulation keeps
	            	// going until stopSimulation is called.
	            	sound.playWin();
	            	listener.onGameWon();
	            	listener = null; // send only once
	            } 
	            
	            // Check vehicles, whether one of them has stopped
	            boolean stopped = false;
	            // One vehicle with a horizontal speed below 0.5 is enough to count the frame as
	            // still.
	            for (Iterator it = vehicles.iterator(); it.hasNext(); ) {
	                SimVehicle vehicle = (SimVehicle)it.next();
	                
	    			MassPoint point = vehicle.getPoint(0);
	    			if (Math.abs(point.velocity[0]) < 0.5f) {
	        			stopped = true;
	        			break;
	    			}
                }
	            if (stopped) {
	            	stillFrames++;
	            	// 50 still frames are at least 2.5 s at 50 ms per frame; after a win, listener
	            	// is null and no loss is sent, though still frames keep counting.
	            	if ((stillFrames >= 50) && (listener != null)) {
	            		running = false;
	                	listener.onGameLost();
	                	listener = null; // send only once
	            	}
	            } else {
	            	// Any frame in which every vehicle moves resets the count, so the still frames
	            	// must be consecutive.
	            	stillFrames = 0;
	            }

				// wait until at least 50 ms have passed since the previous frame
				while (true) {
					// lastFrameTime starts at 0, so the first frame passes at once; later frames
					// wait in 1 ms sleeps until 50 ms have passed since the previous one.
					long now = System.currentTimeMillis();
					if ((now - lastFrameTime) >= (50)) {
						lastFrameTime = now;
						break;
					} else {
						try {
							// An interrupt is ignored and the wait continues, so interrupting the
							// thread does not end it; only running does.
							Thread.sleep(1);
						} catch (InterruptedException e) {
						}
					}
				}
			} else {
				// While paused, nothing advances; the loop wakes every 500 ms to check paused and
				// running again.
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
	    	} // not paused
    	} // while running
    }

}
