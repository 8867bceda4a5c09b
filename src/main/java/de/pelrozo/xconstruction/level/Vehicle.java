/*
 * Point entity naming the resource for its picture; DeveloperView loads that resource with
 * BmpContainer.getBitmap and draws it so the bitmap's bottom-right corner sits on the vehicle's
 * grid point.
 */
package de.pelrozo.xconstruction.level;

/**
 * Vehicle - This object represents a train man-item.
 */
public class Vehicle extends PointEntity 
{
    private static final long serialVersionUID = -1003698213035134855L;
    private              String mResourceName;
    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Vehicle (Point2D p, String resourceName)
    {
        super(p);
        this.mResourceName = resourceName;
    }


    public final String getResourceName ()
    {
        return mResourceName;
    }
}
