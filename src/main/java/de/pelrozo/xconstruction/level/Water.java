package de.pelrozo.xconstruction.level;

/**
 * Water - This object represents a train water element.
 */
public class Water extends PointEntity
{
    /**
     * Fixed UID, so levels with water stay readable.
     */
    private static final long serialVersionUID = 32556437814554921L;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Water (Point2D p)
    {
        // The anchor point is the left end of the water line that the developer view draws.
        super(p);
    }
}
