package de.pelrozo.xconstruction.level;

/**
 * Rope - This object represents a train rope element.
 */
public class Rope extends LineEntity
{
    private static final long serialVersionUID = 2574009175747485014L;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Rope (Point2D p1, Point2D p2)
    {
        // Fixed UID above, so serialized levels that contain ropes stay readable.
        super(p1, p2);
    }
}
