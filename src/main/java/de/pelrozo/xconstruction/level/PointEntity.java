/*
 * Entity fixed at one grid point. The constructor builds its own Point2D from the argument, and
 * getX and getY return grid indices that callers such as DeveloperView scale with Level.toPixel.
 */
package de.pelrozo.xconstruction.level;

/**
 * Point Entity - This object represents an abstract point entity.
 */
public class PointEntity extends Entity
{
    private static final long serialVersionUID = 5496507105995201718L;
    private              Point2D mP;


    //------------------------------------------------------------------------		
    // Constructors
    //------------------------------------------------------------------------		
    public PointEntity (Point2D p)
    {
        mP = new Point2D(p);
    }

    public final int     getX ()
    {
        return mP.x;
    }


    public final int     getY ()
    {
        return mP.y;
    }
}
