package de.pelrozo.xconstruction.simulation;

public abstract interface ISpringBreak
{
	/**
	 * detachedEnd is 0 when the spring was cut loose at its start point, 1 at its end point.
	 */
	void onSpringBreak(Spring spring, int detachedEnd);
}
