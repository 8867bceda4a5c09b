package de.pelrozo.xconstruction.level;

import android.graphics.Point;

import java.io.Serializable;

/**
 * Point2D - A point on the level grid. Levels store it, and it keys the hash maps and sets of
 * snap points, joints and mass points, so two points are equal when x and y are.
 */
public class Point2D implements Serializable
{
    /**
     * Java serialization rejects streams written under a different value, so changing it makes
     * existing saved levels unreadable.
     */
    private static final long serialVersionUID = 2203154217236457613L;
    /**
     * Public and mutable: moving a point that already sits in a hash set or map leaves it filed
     * under its old hash.
     */
    public               int  x;
    public               int  y;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Point2D (int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Point2D (Point p)
    {
        this (p.x, p.y);
    }

    public Point2D (Point2D p)
    {
        this (p.x, p.y);
    }


    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------
    public boolean equals (Object obj)
    {
        if (obj instanceof Point2D)
        {
            Point2D p = (Point2D) obj;

            return x == p.x && y == p.y;
        }

        return false;
    }

    public int hashCode ()
    {
        // For example, (2,3) hashes to 31*2+3 = 65, and so does (0,65); equals still tells them
        // apart.
        return 31 * x + y;
    }
}
