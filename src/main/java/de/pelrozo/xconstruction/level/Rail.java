/*
 * Line entity for a rail with a one-way static flag that markStatic sets and nothing clears.
 * Level.getRemainingRail counts only non-static rails, as does getRemainingGirder when the rail
 * budget is zero or below.
 */
package de.pelrozo.xconstruction.level;

/**
 * Rail - This object represents a train rail element.
 */
public class Rail extends LineEntity 
{
    private static final long serialVersionUID = 7866918189612652891L;
    private              boolean mStatic       = false;


    //------------------------------------------------------------------------		
    // Constructors
    //------------------------------------------------------------------------		
    /**
     * Rail - Constructor
     */
    public Rail (Point2D p1, Point2D p2)
    {
        super(p1, p2);
    }


    public final void markStatic ()
    {
        mStatic = true;
    }


    public final boolean isStatic ()
    {
        return mStatic;
    }
}
