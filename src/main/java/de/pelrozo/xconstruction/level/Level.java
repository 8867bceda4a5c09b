/*
 * Holds one level's content and material budgets and persists them with Java serialization. load
 * reads a Level from a stream while resolving only classes from the level package and a few JDK
 * types, and save writes it back. Entities live in per-kind Vectors filled by the add methods, and
 * their positions are grid indices that the static helpers convert on a fixed 30 px grid. The
 * getRemaining methods subtract placed pieces from the budgets to give what can still be placed.
 */
package de.pelrozo.xconstruction.level;

import android.graphics.Point;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * Level - This object represents a train level.
 */
public class Level implements Serializable 
{
    //------------------------------------------------------------------------		
    // Member
    //------------------------------------------------------------------------		
    private static final long serialVersionUID = -3585135034654501784L;
    private        String     mBackground;
    private        Vector     m_vBase      = new Vector();
    private        Vector     m_vGround    = new Vector();
    private        Vector     m_vGirder    = new Vector();
    private        Vector     m_vRail      = new Vector();
    private        Vector     m_vRope      = new Vector();
    private        Vector     m_vConcrete  = new Vector();
    private        Vector     m_vVehicle   = new Vector();
    private        Vector     m_vImage     = new Vector();
    private        Water      mWater       = null;

    private        int        mAvailableRail     = 50;
    private        int        mAvailableGirder   = 200;
    private        int        mAvailableRope     = 100;
    private        int        mAvailableConcrete = 100;

    private        int[]      mScoreboardID = new int[3];
    String                    mLeaderboardId = null;


    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------
    
    
    public static Level load (InputStream inputStream)
    {
        // Any failure, including a rejected class, is logged and yields null, so callers must
        // check the result.
        Level level = null;
        try 
        {
            BufferedInputStream buffer = new BufferedInputStream(inputStream);
            ObjectInputStream   input  = new ObjectInputStream  (buffer      )
            {
                @Override
                protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    // Every class named in the stream is checked before it is resolved; one
                    // outside the allowed set throws InvalidClassException, an IOException, which
                    // stops reading and makes load return null.
                    if (!isLevelClass (desc.getName ()))
                        throw new InvalidClassException (desc.getName (), "Unexpected class in level stream");

                    return super.resolveClass (desc);
                }
            };

            level = (Level) input.readObject();
        }
        catch (IOException exception) 
        {                            
            exception.printStackTrace();
            Log.w ("ExternalStorage", "Error reading " + inputStream, exception);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            e.printStackTrace();
            Log.w ("ExternalStorage", "Class not found ", e);
        }

        return level;
    }

    private static boolean isLevelClass (String name)
    {
        // The allowed set is the level package, Vector and String for the entity lists and names,
        // Object[] which Vector serializes as its element store, and int[] for mScoreboardID.
        return name.startsWith ("de.pelrozo.xconstruction.level.")
            || name.equals ("java.util.Vector")
            || name.equals ("java.lang.String")
            || name.equals ("[Ljava.lang.Object;")
            || name.equals ("[I");
    }

    public static void  snapToGrid (Point point)
    {
        // Rounds pixels to the nearest grid index by adding half a cell before integer division,
        // changing the point in place: x = 44 gives (44 + 15) / 30 = 1, while x = 45 gives 60 / 30
        // = 2.
        point.x = (point.x + Level.getGridSize () / 2) / Level.getGridSize ();
        point.y = (point.y + Level.getGridSize () / 2) / Level.getGridSize ();
    }


    public static int   toGridIndex (int value)
    {
        // Uses the same rounding as snapToGrid, for a single value.
        return (value + Level.getGridSize () / 2) / Level.getGridSize ();
    }

    public static int   toPixel (int value)
    {
        // Inverse of toGridIndex without rounding: index 4 becomes 120 px.
        return (value * Level.getGridSize ());
    }


    public static void scaleToPixel (Point point)
    {
        // Multiplies in place; applied after snapToGrid, it gives the pixel position of the
        // nearest grid point, for example 44 becomes 1 and then 30.
        point.x *= Level.getGridSize ();
        point.y *= Level.getGridSize ();
    }

    /**
     * Cell size in pixels, fixed at 30; every conversion here and the drawing sizes in
     * DeveloperView derive from it.
     */
    public static int   getGridSize () { return 30; }
    public static float getGridSizeFloat () { return getGridSize ( ); }


    /**
     * A list of bases of the level.
     * 
     * @return A list of bases.
     */
    public final Collection getBases ()
    {
        return m_vBase;
    }

    
    public final void addBase (Base base)
    {
        m_vBase.add(base);
    }


    public final Collection getConcretes ()
    {
        // Field initializers of a Serializable class do not run on deserialization, so a stream
        // without this list leaves it null; the getter then creates an empty Vector, and the add
        // method goes through the getter for the same reason.
        if (null == m_vConcrete)
            m_vConcrete = new Vector ();

        return m_vConcrete;
    }


    public final void addConcrete (Concrete concrete)
    {
        getConcretes().add(concrete);
    }
    
    
    public final Collection getGirders ()
    {
        return m_vGirder;
    }

    public final void addGirder (Girder girder)
    {
        m_vGirder.add(girder);
    }

    public final Vector getGrounds ()
    {
        if (null == m_vGround)
            m_vGround = new Vector ();

        return m_vGround;
    }


    public final void addGround (Ground ground)
    {
        getGrounds().add(ground);
    }

    public final Collection getImages ()
    {
        if (m_vImage == null)
            m_vImage = new Vector ();

        return m_vImage;
    }

    
    public final void addImage (Image i)
    {
        getImages().add(i);
    }

    
    public final String getLeaderboardId ()
    {
        return mLeaderboardId;
    }

    
    public final Collection getRails ()
    {
        return m_vRail;
    }


    public final void addRail (Rail rail)
    {
        m_vRail.add(rail);
    }


    public final Collection getRopes ()
    {
        if (m_vRope == null)
            m_vRope = new Vector ();

        return m_vRope;
    }


    public final void addRope (Rope rope)
    {
        getRopes().add(rope);
    }

    public final Collection getVehicles ()
    {
        return m_vVehicle;
    }


    public final void addVehicle (Vehicle vehicle)
    {
        m_vVehicle.add(vehicle);
    }

    public final Water getWater ()
    {
        return mWater;
    }


    public final void setWater (Water water)
    {
        this.mWater = water;
    }


    /**
     * The ObjectOutputStream is closed in finally, which also closes resourceStream; any exception
     * is only logged, so the caller is not told about a failed save.
     */
    public final void save (OutputStream resourceStream)
    {
        try
        {
            ObjectOutput output = new ObjectOutputStream(resourceStream);
            try 
            {
               output.writeObject(this);
            }
            finally 
            {
              output.close ();
            }
          } 
          catch (Exception exception) 
          {
            Log.w ("ExternalStorage", "Error writing " + resourceStream, exception);
          }
    }

    
    public final String getBackground ()
    {
        return mBackground;
    }


    public final void setBackground (String background)
    {
        this.mBackground = background;
    }


    public final int getAvailableRail ()
    {
        return mAvailableRail;
    }


    public final void setAvailableRail (int rail)
    {
        this.mAvailableRail = rail;
    }


    public final int getAvailableGirder ()
    {
        return mAvailableGirder;
    }


    public final void setAvailableGirder (int girder)
    {
        this.mAvailableGirder = girder;
    }


    public final int getAvailableRope ()
    {
        return mAvailableRope;
    }


    public final void setAvailableRope (int rope)
    {
        this.mAvailableRope = rope;
    }


    public final int getAvailableConcrete ()
    {
        return mAvailableConcrete;
    }


    public final void setAvailableConcrete (int concrete)
    {
        this.mAvailableConcrete = concrete;
    }


    public final void setLeaderboardId (String leaderboardId)
    {
        this.mLeaderboardId = leaderboardId;
    }


    public final int getRemainingRail ()
    {
        // Only rails not marked static count against the rail budget: with 50 available and 3
        // rails of which 1 is static, 48 remain, and a budget of zero or below reports 0.
        int remaining = mAvailableRail;

        if (mAvailableRail <= 0)
            remaining = 0;
        else
        {
            for (Rail rail : (Vector<Rail>) m_vRail)
                if (!rail.isStatic ())
                    --remaining;
        }

        return remaining;
    }


    public final int getRemainingGirder ()
    {
        // Girders are subtracted from the girder budget, and when the rail budget is zero or
        // below, each non-static rail is subtracted as well: 200 available, 10 girders, a rail
        // budget of 0 and 4 non-static rails give 186.
        int remaining = m_vGirder.size ();

        remaining = mAvailableGirder - remaining;

        if (mAvailableRail <= 0)
        {
            for (Rail rail : (Vector<Rail>) m_vRail)
                if (!rail.isStatic ())
                    --remaining;
        }

        return remaining;
    }


    public final int getRemainingRope ()
    {
        // Rope and concrete counts are subtracted with no floor, so placing more than the budget
        // gives a negative value.
        int remaining = getRopes ().size ();

        return mAvailableRope - remaining;
    }


    public final int getRemainingConcrete ()
    {
        int remaining = getConcretes ().size ();

        return mAvailableConcrete - remaining;
    }


    public final int getRemainingTotal ()
    {
        int remaining = 0;

        // Sum of the four remaining counts; a negative component lowers the total.
        remaining = getRemainingRail     () 
                  + getRemainingGirder   ()
                  + getRemainingRope     ()
                  + getRemainingConcrete ();

        return remaining;
    }
}
