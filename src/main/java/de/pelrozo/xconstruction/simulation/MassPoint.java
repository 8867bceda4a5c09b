/*
 * Holds one simulated point: position, velocity and force as x,y arrays, plus mass, damping and a
 * pinned flag, and the springs attached to it, from which updateMass derives its mass.
 */
package de.pelrozo.xconstruction.simulation;

import java.util.Vector;

public class MassPoint
{

	public MassPoint(float x, float y)
	{
		position[0] = x;
		position[1] = y;
	}

	public float[] position = new float[2];
	public float[] velocity = new float[2];
	public float[] force = new float[2];
	public float mass = 1E08f;
	public float inverseMass = 1E08f;
	public boolean pinned = false;
	public float damping = 0.1f;
	public int state = 0;

	private Vector pSprings = new Vector(5);

	// Return the Number of Springs attached
	public final int getSpringCount()
	{
		return pSprings.size();
	}

	// Add a Spring to the end of the list
	public final void addSpring(Spring pSpring)
	{
		pSprings.add(pSpring);
	}

	// Pin the MassPoint
	public final void pin()
	{
		pinned = true;
	}

	public final void removeSpring(Spring SelectedSpring)
	{
		pSprings.remove(SelectedSpring);
	}

	public final void updateMass()
	{
		// Mass is half the sum of the spring masses: springs of mass 2 and 4 give mass 3 and
		// inverseMass 1/3. With no springs, mass is 0 and the float division gives infinity.
		mass = 0;

		for (Object s : pSprings)
		{
			mass += ((Spring) s).getMass();
		}

		mass /= 2;
		inverseMass = 1 / mass;
	}

}
