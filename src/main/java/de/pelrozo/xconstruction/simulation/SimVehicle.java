/*
 * Bundles a vehicle's six mass points with its image and with flags that mark which points are
 * driven and which ride on rails. The flags are kept in boolean arrays indexed like the points.
 */
package de.pelrozo.xconstruction.simulation;

import android.graphics.Bitmap;

public class SimVehicle
{
	public static int getPointCount()
	{
		return 6;
	}

	private Bitmap image;

	/**
	 * All three arrays are sized by getPointCount. The constructor fills every slot, so
	 * markRailPoint can set damping on points[id] straight away.
	 */
	private MassPoint[] points = new MassPoint[getPointCount()];
	private boolean[] driven = new boolean[getPointCount()];
	private boolean[] railPoints = new boolean[getPointCount()];

	public final Bitmap getImage()
	{
		return image;
	}

	/**
	 * Marks this point as one that rides on rails, and raises its damping from the default 0.1
	 * to 0.75.
	 */
	public final void markRailPoint(int id)
	{
		railPoints[id] = true;
		points[id].damping = 0.75f;
	}

	public final void setImage(Bitmap i)
	{
		image = i;
	}

	public final void markDriven(int id)
	{
		driven[id] = true;
	}

	public final boolean isRailPoint(int id)
	{
		return railPoints[id];
	}

	public final boolean isDriven(int id)
	{
		return driven[id];
	}

	public final MassPoint getPoint(int id)
	{
		return points[id];
	}

	/**
	 * The argument order fixes each point's id: a0 is id 0 and a5 is id 5.
	 */
	public SimVehicle(
			MassPoint a0, MassPoint a1, MassPoint a2,
			MassPoint a3, MassPoint a4, MassPoint a5)
	{
		points[0] = a0;
		points[1] = a1;
		points[2] = a2;
		points[3] = a3;
		points[4] = a4;
		points[5] = a5;
	}
}
