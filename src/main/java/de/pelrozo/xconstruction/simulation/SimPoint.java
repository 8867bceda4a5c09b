package de.pelrozo.xconstruction.simulation;

import android.graphics.PointF;

/**
 * A position with an associated weight, owned by a Simulation.
 */
final class SimPoint {

	/**
	 * Position and weight are public and can be set by any holder.
	 */
	final Simulation simulation;
	SimPoint(Simulation simulation) {
		this.simulation = simulation;
		this.position = new PointF();
	}
	/**
	 * The position of this simulation point.
	 */
	public PointF position;
	public float weight;
}
