package de.pelrozo.xconstruction.level;

/**
 * Base - This object represents a train "landing point".
 */
public class Base extends PointEntity
{
    /**
     * Fixed UID, so levels that were already saved still load.
     */
    private static final long serialVersionUID = -6512090398209838343L;


    //------------------------------------------------------------------------		
    // Constructors
    //------------------------------------------------------------------------		
    
    /**
     * Base - Constructor
     */
    public Base (Point2D p)
    {
        // The point is copied by PointEntity, so later changes to p do not move the base.
        super(p);
    }
}
