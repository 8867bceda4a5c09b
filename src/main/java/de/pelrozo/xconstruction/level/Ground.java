package de.pelrozo.xconstruction.level;

/**
 * Ground - This object represents a piece of ground in a level.
 *
 */
public class Ground extends LineEntity
{
    /**
     * Fixed UID, so serialized levels that contain ground stay readable.
     */
    private static final long serialVersionUID = -7408601520200365346L;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Ground (Point2D p1, Point2D p2)
    {
        super(p1, p2);
    }
}
