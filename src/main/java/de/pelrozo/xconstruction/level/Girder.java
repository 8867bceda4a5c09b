package de.pelrozo.xconstruction.level;

/**
 * Girder - This object represents a train girder element.
 */
public class Girder extends LineEntity
{
    /**
     * Fixed UID, so serialized levels that contain girders stay readable.
     */
    private static final long serialVersionUID = 4415321912387600370L;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Girder (Point2D p1, Point2D p2)
    {
        super(p1, p2);
    }
}
