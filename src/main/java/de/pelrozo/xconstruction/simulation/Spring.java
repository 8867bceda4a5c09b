package de.pelrozo.xconstruction.simulation;

/**
 * This is a spring between two mass points.
 */
public class Spring {
	/**
	 * One of the two connected mass points.
	 */
	public MassPoint start, end;
	/**
	 * Mass of the spring; each end point takes half of it.
	 */
	private float mass;
	/**
	 * Strain under compression at which the break level reaches 100.
	 */
	public float compressionLimit;
	/**
	 * Force per unit of relative deflection.
	 */
	public float stiffness;
	/**
	 * The listener is stored only; this class never calls it.
	 */
	private ISpringBreak breakListener;
	public int breakLevel = 0;

	public Spring(MassPoint start, MassPoint end, float mass, 
		float stiffness, float tensionLimit) {
		this.start = start;
		this.end = end;
		this.stiffness = stiffness;
		this.tensionLimit = tensionLimit;
		// Compression starts with the same limit as tension until setLimits changes it.
		this.compressionLimit = tensionLimit;
		float dx = start.position[0] - end.position[0];
		float dy = start.position[1] - end.position[1];
		this.restLength = (float) Math.sqrt(dx * dx + dy * dy);
		this.mass = mass;
		// Registers itself with both end points, so constructing a spring changes the points.
		start.addSpring(this);
		end.addSpring(this);
	}

	/**
	 * Distance between the two mass points at construction.
	 */
	public float restLength;

	/**
	 * Current strain; negative under compression.
	 */
	public float strain;

	public final float getMass() {
		return mass;
	}

	/**
	 * @param compressionLimit
	 *            the compressionLimit to set
	 */
	public final void setLimits(float compressionLimit, float tensionLimit) {
		this.tensionLimit = tensionLimit;
		this.compressionLimit = compressionLimit;
	}

	public final void setBreakListener(ISpringBreak breakListener) {
		this.breakListener = breakListener;
	}

	
	/**
	 * Moves the registration from the old start point to the new one; start must not be null.
	 */
	public final void setStart(MassPoint mp) {
		this.start.removeSpring(this);
		this.start = mp;
		this.start.addSpring(this);
	}	

	public final ISpringBreak getBreakListener() {
		return this.breakListener;
	}

	public final void setEnd(MassPoint mp) {
		this.end.removeSpring(this);
		this.end = mp;
		this.end.addSpring(this);
	}

	/**
	 * Calculate breaklevel out of strain, compressionLimit and tensionLimit and
	 * bound it to at most 100.
	 */
	public final void updateBreakLevel() {
		int strainLevel;
		if (strain < 0.0F) {
			// Negative strain is turned into a positive level. A zero limit gives infinity, which
			// the cast clamps to Integer.MAX_VALUE and then 100.
			strainLevel = (int) (-100F * strain / compressionLimit);
		} else {
			strainLevel = (int) (100F * strain / tensionLimit);
		}
		// Capped at 100 only; it is never below 0 for positive limits.
		breakLevel = (strainLevel <= 100) ? strainLevel : 100;
	}

	/**
	 * Strain under tension at which the break level reaches 100.
	 */
	public float tensionLimit;
}
