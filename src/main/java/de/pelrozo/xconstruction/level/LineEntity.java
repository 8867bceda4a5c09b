/*
 * Line entity between two grid points, each held in a new Point2D built from the constructor's
 * arguments. It returns each endpoint's coordinates, the distance from a position to the segment,
 * and an equality that ignores direction.
 */
package de.pelrozo.xconstruction.level;

/**
 * LineEntity - This object represents an abstract line entity.
 */
public class LineEntity extends Entity
{
    //------------------------------------------------------------------------
    // Member
    //------------------------------------------------------------------------
    private static final long serialVersionUID = -7525810555525596945L;
    private       Point2D     mP1;
    private       Point2D     mP2;


    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public LineEntity (Point2D p1, Point2D p2 )
    {
        mP1 = new Point2D (p1);
        mP2 = new Point2D (p2);
    }


    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------
    public final float distanceTo (float x, float y)
    {
        // Squared distances to both endpoints stay candidates, so the result holds even when the
        // perpendicular foot lies outside the segment.
        float dist0 = (x - mP1.x) * (x - mP1.x) + (y - mP1.y) * (y - mP1.y);
        float dist1 = (x - mP2.x) * (x - mP2.x) + (y - mP2.y) * (y - mP2.y);

        float localDist;
        float dSqr;

        float ux, uy, ax, ay, length, t;

        ux = x - mP1.x;
        uy = y - mP1.y;

        ax = mP2.x - mP1.x;
        ay = mP2.y - mP1.y;

        length = (float) Math.sqrt(ax * ax + ay * ay);
        ax /= length;
        ay /= length;

        // t is the projection of (x, y) onto the line as a fraction of its length, 0 at P1 and 1
        // at P2: for P1 = (0,0), P2 = (4,0) and the point (2,3), t = 2/4 = 0.5, the foot is (2,0)
        // and the result is 3.
        t = ux / length * ax + uy / length * ay;

        // Projection outside the segment (or undefined for a zero-length line)
        if (!(t >= 0 && t <= 1))
        {
            // Infinity drops this candidate from the min below, so only the endpoint distances
            // decide.
            localDist = Float.POSITIVE_INFINITY;
        }
        else
        {
            ux = mP1.x + ax * t * length;
            uy = mP1.y + ay * t * length;

            localDist = (ux - x) * (ux - x) + (uy - y) * (uy - y);
        }

        dSqr = Math.min(dist0, dist1);
        dSqr = Math.min(dSqr, localDist);

        return (float) Math.sqrt(dSqr);
    }


    public final int getX1 ()
    {
        return mP1.x;
    }


    public final int getX2 ()
    {
        return mP2.x;
    }


    public final int getY1 ()
    {
        return mP1.y;
    }


    public final int getY2 ()
    {
        return mP2.y;
    }


    public final Point2D getP1 ()
    {
        return mP1;
    }


    public boolean equals (Object obj)
    {
        if (null != obj)
        {
            if (obj instanceof LineEntity)
            {
                LineEntity le = (LineEntity) obj;

                // Endpoints are compared in both orders with Point2D.equals, so a segment equals
                // its reverse.
                return  (this.mP1.equals (le.mP1) && this.mP2.equals (le.mP2))
                    ||  (this.mP1.equals (le.mP2) && this.mP2.equals (le.mP1));
            }
        }

        return false;
    }


    public final Point2D getP2 ()
    {
        return mP2;
    }
}
