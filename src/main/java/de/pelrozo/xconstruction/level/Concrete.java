package de.pelrozo.xconstruction.level;

/**
 * Concrete - This object represents a train concrete element.
 */
public class Concrete extends LineEntity
{
    /**
     * Fixed UID, so serialized levels that contain concrete stay readable.
     */
    private static final long serialVersionUID = -8061790082766560807L;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Concrete (Point2D p1, Point2D p2)
    {
        super(p1, p2);
    }
}
