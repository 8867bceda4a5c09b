package de.pelrozo.xconstruction;

import de.pelrozo.xconstruction.level.Ground;
import de.pelrozo.xconstruction.level.Level;

import java.util.Iterator;

/**
 * Ground height table with 1024 one-unit columns; world x is shifted by 256 and wrapped with &
 * 1023, so x from -256 to 767 maps without wrapping.
 */
public class GroundLookup
{
  private float[] altitudes = new float[1024];
  private float[] normalsX = new float[1024];
  private float[] normalsY = new float[1024];
  
  public GroundLookup(Level level)
  {
    for(int i = 0; i < 1024; i++)
    {
      // 1000 marks a column with no ground; a normal of (0, -1) is kept for the last column, which
      // the normal loop never sets.
      altitudes[i] = 1000.0f;
      normalsX[i] = 0.0f;
      normalsY[i] = -1.0f;
    }
    
    for(Iterator i = level.getGrounds().iterator(); i.hasNext(); )
    {
      Ground ground = (Ground)i.next();
      
      int xLeft = ground.getX1() + 256;
      // Masking with 1023 wraps out-of-range x, e.g. x = 800 gives 1056 & 1023 = 32, which lands
      // on the same column as x = -224.
      xLeft &= 1023;
      float yLeft = ground.getY1();

      int xRight = ground.getX2() + 256;
      xRight &= 1023;
      float yRight = ground.getY2();

      if (xLeft == xRight)
        continue; // zero length segment

      if (xRight < xLeft)
      {
        int xLeftOld = xLeft;
        float yLeftOld = yLeft;
        xLeft = xRight;
        yLeft = yRight;
        xRight = xLeftOld;
        yRight = yLeftOld;
      }

      for(int x = xLeft; x <= xRight; x++)
      {
        float alpha = (x - xLeft) / (float) (xRight - xLeft);
        float gndAlt = yLeft + (yRight - yLeft) * alpha;

        // Where segments overlap, the lower altitude is kept.
        if (altitudes[x] > gndAlt)
          altitudes[x] = gndAlt;
      }
    }
    
    // Stops at 1022 because each normal needs the next column.
    for (int i = 0; i < 1023; i++)
    {
      float altitude = altitudes[i + 0];
      float slope = altitudes[i + 1] - altitude;
      
      
      // The unit normal of the step vector (1, slope); e.g. a rise of 1 gives length 1.414 and
      // normal (0.707, -0.707).
      float length = (float)Math.sqrt(slope * slope + 1.0f);
      normalsX[i] = slope / length;
      normalsY[i] = -(1.0f / length);
    }
  }
  
  /**
   * Interpolates linearly between the two columns around xStep. The right column wraps like the
   * left one, so mapped index 1023 reads column 0 as its neighbour.
   */
  public final float getHeight(float xStep)
  {
    double floor = Math.floor(xStep);
    int idxLeft = (int)floor;
    idxLeft += 256;
    idxLeft &= 1023;
    float yLeft = altitudes[idxLeft];
    return yLeft + (altitudes[(idxLeft + 1) & 1023] - yLeft)
        * (float) (xStep - floor);
  }
  
  public final float getNormalX(int xStep)
  {
    xStep += 256;
    xStep &= 1023;
    return normalsX[xStep];
  }
  
  public final float getNormalY(int x)
  {
    x += 256;
    x &= 1023;
    
    return normalsY[x];
  }
}
