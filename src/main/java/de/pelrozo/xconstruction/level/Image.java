/*
 * Point entity carrying an image name and a foreground flag, both fixed in the constructor and
 * exposed read-only. DeveloperView passes getImage to BmpContainer.getBitmap and draws the bitmap
 * with its top-left corner on the point's pixel position.
 */
package de.pelrozo.xconstruction.level;

/**
 * Image - This object represents a piece of image in a level.
 */
public class Image extends PointEntity
{
    private static final long  serialVersionUID = 8638351535534360858L;
    private              String mImage;
    private              boolean mForeground;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public Image (Point2D p, String image, boolean foreground)
    {
        super(p);
        this.mForeground = foreground;
        this.mImage      = image;
    }


    //------------------------------------------------------------------------
    // Accessors
    //------------------------------------------------------------------------
    public final String getImage ()
    {
        return mImage;
    }

    public final boolean isForeground ()
    {
        return mForeground;
    }
}
