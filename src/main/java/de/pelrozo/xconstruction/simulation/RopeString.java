/*
 * Groups springs into an array, either from a whole vector or from an index range of another
 * array.
 */
package de.pelrozo.xconstruction.simulation;

import java.util.Vector;

public class RopeString
{
	public Spring springs[] = null;

	public RopeString(Vector Springs)
	{
		springs = (Spring[]) Springs.toArray(new Spring[Springs.size()]);
	}

	public RopeString(Spring Springs[], int startIndex, int endindex)
	{
		// Both indices are inclusive: startIndex 2 and endindex 4 copy three springs.
		int ropelenght = endindex - startIndex + 1;
		springs = new Spring[ropelenght];
		System.arraycopy(Springs, startIndex, springs, 0, ropelenght);
	}
}
