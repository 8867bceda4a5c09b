package de.pelrozo.xconstruction;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Bitmap cache of all views: each background, image or vehicle is loaded once per sample size.
 */
public final class BmpContainer
{
  private static HashMap cache = new HashMap();

  /**
   * Returns null for a null name or one that is neither a background nor a vehicle.
   */
  public static synchronized Bitmap getBitmap(String name, int sampleSize)
  {
    if (name == null)
      return null;

    // The key pairs name and sample size, so "a" at sample size 2 is cached as "a@2", apart from
    // "a@1".
    String key = name + "@" + sampleSize;
    Bitmap result = (Bitmap) cache.get(key);

    // A bitmap recycled by clear() or elsewhere is reloaded rather than handed out.
    if (result == null || result.isRecycled())
    {
      result = Filesystem.loadBitmap(name, sampleSize);

      // The vehicle fallback takes no sample size, so vehicles load at full size under every key.
      if (result == null)
        result = Filesystem.loadVehicleBitmap(name);

      // Failed loads are not cached, so each later call tries the file system again.
      if (result != null)
        cache.put(key, result);
    }

    return result;
  }

  /**
   * Recycles and forgets every cached bitmap.
   */
  public static synchronized void clear()
  {
    for (Iterator i = cache.values().iterator(); i.hasNext();)
      ((Bitmap) i.next()).recycle();

    cache.clear();
  }
}
