package de.pelrozo.xconstruction.simulation;

public abstract interface ISpringBreak
{
	/**
	 * iteration is the simulation step in which spring broke.
	 */
	void onSpringBreak(Spring spring, int iteration);
}
