/*
 * Finds the game's packaged and user-supplied files: backgrounds, vehicles, level drafts,
 * sandboxes, save games and solved markers. A static initializer fills label tables that map names
 * to packaged resources. Each open or load method tries those tables first, then falls back to the
 * app's private files or to folders under external storage. Resources and Context are held
 * statically, so initialize must run before any method that reads a resource or a private file.
 * Name listings merge table labels with files found on disk, and migrateSaveFiles copies private
 * save files to the external save folder once.
 */
package de.pelrozo.xconstruction;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import de.pelrozo.xconstructionfull.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class Filesystem
{
  /**
   * Set only by initialize and null before that; openRawEntry and getLevelTitle use it without a
   * null check.
   */
  private static Resources resources;
  /**
   * Also set only by initialize; used for private file reads and writes, the Preferences in
   * migrateSaveFiles and error toasts. openInternalFile returns null while it is unset.
   */
  private static Context context;

  /**
   * Label tables of NamedValue entries. List order sets the order of names returned by
   * collectNames, and the first entry with a given label is the one opened.
   */
  private static Vector backgroundEntries = new Vector();
  private static Vector levelEntries      = new Vector();
  private static Vector vehicleEntries    = new Vector();
  private static Vector sandboxEntries    = new Vector();
  /**
   * Maps each level label to a fixed token string handed out by getLevelToken; sandbox labels get
   * no token.
   */
  private static HashMap levelTokens      = new HashMap();

  static
  {
    Version.check();

    // Background and vehicle entries pair a label with one drawable; loadBitmap and
    // loadVehicleBitmap open them through openRawEntry by that exact label.
    backgroundEntries.add(new NamedValue("l1fg", R.drawable.l1vordergrund));
    backgroundEntries.add(new NamedValue("l1bg", R.drawable.l1hintergrund));
    backgroundEntries.add(new NamedValue("l2fg", R.drawable.l2vordergrund));
    backgroundEntries.add(new NamedValue("l2bg", R.drawable.l2hintergrund));
    backgroundEntries.add(new NamedValue("l3fg", R.drawable.l3vordergrund));
    backgroundEntries.add(new NamedValue("l3bg", R.drawable.l3hintergrund));
    backgroundEntries.add(new NamedValue("l4fg", R.drawable.l4vordergrund));
    backgroundEntries.add(new NamedValue("l4fg2", R.drawable.l4vordergrund2));
    backgroundEntries.add(new NamedValue("l4bg", R.drawable.l4hintergrund));
    backgroundEntries.add(new NamedValue("l5fg", R.drawable.l5vordergrund));
    backgroundEntries.add(new NamedValue("l5bg", R.drawable.l5hintergrund));
    backgroundEntries.add(new NamedValue("l6fg", R.drawable.l6vordergrund));
    backgroundEntries.add(new NamedValue("l6bg", R.drawable.l6hintergrund));
    backgroundEntries.add(new NamedValue("l7fg", R.drawable.l7vordergrund));
    backgroundEntries.add(new NamedValue("l7bg", R.drawable.l7hintergrund));
    backgroundEntries.add(new NamedValue("l8fg", R.drawable.l8vordergrund));
    backgroundEntries.add(new NamedValue("l8bg", R.drawable.l8hintergrund));
    backgroundEntries.add(new NamedValue("l9fg", R.drawable.l9vordergrund));
    backgroundEntries.add(new NamedValue("l9bg", R.drawable.l9hintergrund));
    backgroundEntries.add(new NamedValue("l10fg", R.drawable.l10vordergrund));
    backgroundEntries.add(new NamedValue("l10bg", R.drawable.l10hintergrund));
    backgroundEntries.add(new NamedValue("l11fg", R.drawable.l11vordergrund));
    backgroundEntries.add(new NamedValue("l11bg", R.drawable.l11hintergrund));
    backgroundEntries.add(new NamedValue("l12fg", R.drawable.l12vordergrund));
    backgroundEntries.add(new NamedValue("l12bg", R.drawable.l12hintergrund));
    backgroundEntries.add(new NamedValue("l13fg", R.drawable.l13vordergrund));
    backgroundEntries.add(new NamedValue("l13bg", R.drawable.l13hintergrund));
    backgroundEntries.add(new NamedValue("l14fg", R.drawable.l14vordergrund));
    backgroundEntries.add(new NamedValue("l14bg", R.drawable.l14hintergrund));
    backgroundEntries.add(new NamedValue("l14wtr", R.drawable.l14wasser));
    backgroundEntries.add(new NamedValue("l15fg", R.drawable.l15vordergrund));
    backgroundEntries.add(new NamedValue("l15bg", R.drawable.l15hintergrund));
    backgroundEntries.add(new NamedValue("l16fg", R.drawable.l16vordergrund));
    backgroundEntries.add(new NamedValue("l16bg", R.drawable.l16hintergrund));
    backgroundEntries.add(new NamedValue("l16wtr", R.drawable.l16water));
    backgroundEntries.add(new NamedValue("l17fg", R.drawable.l17vordergrund));
    backgroundEntries.add(new NamedValue("l17bg", R.drawable.l17hintergrund));
    backgroundEntries.add(new NamedValue("l18fg", R.drawable.l18vordergrund));
    backgroundEntries.add(new NamedValue("l18bg", R.drawable.l18hintergrund));
    backgroundEntries.add(new NamedValue("l19fg", R.drawable.l19vordergrund));
    backgroundEntries.add(new NamedValue("l19bg", R.drawable.l19hintergrund));
    backgroundEntries.add(new NamedValue("l20fg", R.drawable.l20vordergrund));
    backgroundEntries.add(new NamedValue("l20bg", R.drawable.l20hintergrund));
    backgroundEntries.add(new NamedValue("l20wtr", R.drawable.l20wasser));
    backgroundEntries.add(new NamedValue("l21fg", R.drawable.l21vordergrund));
    backgroundEntries.add(new NamedValue("l21bg", R.drawable.l21hintergrund));
    backgroundEntries.add(new NamedValue("l21wld", R.drawable.l21wald));
    backgroundEntries.add(new NamedValue("l22fg", R.drawable.l22vordergrund));
    backgroundEntries.add(new NamedValue("l22bg", R.drawable.l22hintergrund));
    backgroundEntries.add(new NamedValue("l22wsser", R.drawable.l22wasser));
    backgroundEntries.add(new NamedValue("l23fg1", R.drawable.l23vordergrund1));
    backgroundEntries.add(new NamedValue("l23fg2", R.drawable.l23vordergrund2));
    backgroundEntries.add(new NamedValue("l23bg", R.drawable.l23hintergrund));
    backgroundEntries.add(new NamedValue("l23fog", R.drawable.l23nebel));
    backgroundEntries.add(new NamedValue("l24bg", R.drawable.l24hintergrund));
    backgroundEntries.add(new NamedValue("l24fg", R.drawable.l24vordergrund));
    backgroundEntries.add(new NamedValue("l25bg", R.drawable.l25hintergrund));
    backgroundEntries.add(new NamedValue("l25fg", R.drawable.l25vordergrund));
    backgroundEntries.add(new NamedValue("l26bg", R.drawable.l26hintergrund));
    backgroundEntries.add(new NamedValue("l26fg", R.drawable.l26vordergrund));
    backgroundEntries.add(new NamedValue("l27bg", R.drawable.l27hintergrund));
    backgroundEntries.add(new NamedValue("l27fg", R.drawable.l27vordergrund));

    Version.checkResources();
    
    // Enforces a minimum of 30 background entries. Throwing here fails class initialization, so
    // the first use of Filesystem would then end in ExceptionInInitializerError.
    if (backgroundEntries.size() < 30)
      throw new RuntimeException();

    vehicleEntries.add(new NamedValue("Train01", R.drawable.train1));
    vehicleEntries.add(new NamedValue("Train02", R.drawable.train2));

    // Level entries carry a label, a string resource for the title and a raw resource with the
    // level data. Insertion order is the order getDraftNames returns, so labels need not run in
    // sequence: "draft3" comes first and shows the level1 title.
    levelEntries.add(new NamedValue("draft3", R.string.level1, R.raw.level1));
    levelTokens.put("draft3", "CgkIvIyWt88CEAIQBw");

    levelEntries.add(new NamedValue("draft5", R.string.level2, R.raw.level2));
    levelTokens.put("draft5", "CgkIvIyWt88CEAIQCQ");
    
    levelEntries.add(new NamedValue("draft1", R.string.level3, R.raw.level3));
    levelTokens.put("draft1", "CgkIvIyWt88CEAIQCg");
    
    levelEntries.add(new NamedValue("draft2", R.string.level4, R.raw.level4));
    levelTokens.put("draft2", "CgkIvIyWt88CEAIQCw");
    
    levelEntries.add(new NamedValue("draft8", R.string.level5, R.raw.level5));
    levelTokens.put("draft8", "CgkIvIyWt88CEAIQDA");
    
    levelEntries.add(new NamedValue("draft4", R.string.level6, R.raw.level6));
    levelTokens.put("draft4", "CgkIvIyWt88CEAIQDQ");
    
    levelEntries.add(new NamedValue("draft7", R.string.level7, R.raw.level7));
    levelTokens.put("draft7", "CgkIvIyWt88CEAIQDg");
    
    levelEntries.add(new NamedValue("draft9", R.string.level8, R.raw.level8));
    levelTokens.put("draft9", "CgkIvIyWt88CEAIQDw");
    
    levelEntries.add(new NamedValue("draft10", R.string.level9, R.raw.level9));
    levelTokens.put("draft10", "CgkIvIyWt88CEAIQEA");
    
    levelEntries.add(new NamedValue("draft11", R.string.level10, R.raw.level10));
    levelTokens.put("draft11", "CgkIvIyWt88CEAIQEQ");
    
    levelEntries.add(new NamedValue("draft12", R.string.level11, R.raw.level11));
    levelTokens.put("draft12", "CgkIvIyWt88CEAIQEg");
    
    levelEntries.add(new NamedValue("draft13", R.string.level12, R.raw.level12));
    levelTokens.put("draft13", "CgkIvIyWt88CEAIQEw");
    
    levelEntries.add(new NamedValue("draft14", R.string.level13, R.raw.level13));
    levelTokens.put("draft14", "CgkIvIyWt88CEAIQFA");
    
    levelEntries.add(new NamedValue("draft15", R.string.level14, R.raw.level14));
    levelTokens.put("draft15", "CgkIvIyWt88CEAIQFQ");
    
    levelEntries.add(new NamedValue("draft16", R.string.level15, R.raw.level15));
    levelTokens.put("draft16", "CgkIvIyWt88CEAIQFg");
    
    levelEntries.add(new NamedValue("draft17", R.string.level16, R.raw.level16));
    levelTokens.put("draft17", "CgkIvIyWt88CEAIQFw");
    
    levelEntries.add(new NamedValue("draft18", R.string.level17, R.raw.level17));
    levelTokens.put("draft18", "CgkIvIyWt88CEAIQGA");
    
    levelEntries.add(new NamedValue("draft19", R.string.level18, R.raw.level18));
    levelTokens.put("draft19", "CgkIvIyWt88CEAIQGQ");
    
    levelEntries.add(new NamedValue("draft20", R.string.level19, R.raw.level19));
    levelTokens.put("draft20", "CgkIvIyWt88CEAIQGg");
    
    levelEntries.add(new NamedValue("draft21", R.string.level20, R.raw.level20));
    levelTokens.put("draft21", "CgkIvIyWt88CEAIQGw");
    
    levelEntries.add(new NamedValue("draft22", R.string.level21, R.raw.level21));
    levelTokens.put("draft22", "CgkIvIyWt88CEAIQHA");
    
    levelEntries.add(new NamedValue("level22", R.string.level22, R.raw.level22));
    levelTokens.put("level22", "CgkIvIyWt88CEAIQHQ");

    levelEntries.add(new NamedValue("level23", R.string.level23, R.raw.level23));
    levelTokens.put("level23", "CgkIvIyWt88CEAIQHg");

    levelEntries.add(new NamedValue("level24", R.string.level24, R.raw.level24));
    levelTokens.put("level24", "CgkIvIyWt88CEAIQHw");

    levelEntries.add(new NamedValue("level25", R.string.level25, R.raw.level25));
    levelTokens.put("level25", "CgkIvIyWt88CEAIQIA");

    levelEntries.add(new NamedValue("level26", R.string.level26, R.raw.level26));
    levelTokens.put("level26", "CgkIvIyWt88CEAIQIQ");

    levelEntries.add(new NamedValue("level27", R.string.level27, R.raw.level27));
    levelTokens.put("level27", "CgkIvIyWt88CEAIQIg");

    // Sandbox entries reuse level data under their own labels and titles; opening "sandbox01"
    // yields the same raw data as level6.
    sandboxEntries.add(new NamedValue("sandbox01", R.string.sandbox1, R.raw.level6));
    sandboxEntries.add(new NamedValue("sandbox02", R.string.sandbox2, R.raw.level8));
    sandboxEntries.add(new NamedValue("sandbox03", R.string.sandbox3, R.raw.level9));
    sandboxEntries.add(new NamedValue("sandbox04", R.string.sandbox4, R.raw.level10));
    sandboxEntries.add(new NamedValue("sandbox05", R.string.sandbox5, R.raw.level11));
    sandboxEntries.add(new NamedValue("sandbox06", R.string.sandbox6, R.raw.level12));
    sandboxEntries.add(new NamedValue("sandbox07", R.string.sandbox7, R.raw.level14));
    sandboxEntries.add(new NamedValue("sandbox08", R.string.sandbox8, R.raw.level15));
    sandboxEntries.add(new NamedValue("sandbox09", R.string.sandbox9, R.raw.level17));
    sandboxEntries.add(new NamedValue("sandbox10", R.string.sandbox10, R.raw.level19));
    sandboxEntries.add(new NamedValue("sandbox11", R.string.sandbox11, R.raw.level20));
    sandboxEntries.add(new NamedValue("sandbox12", R.string.sandbox12, R.raw.level21));
    sandboxEntries.add(new NamedValue("sandbox13", R.string.sandbox13, R.raw.level22));
    sandboxEntries.add(new NamedValue("sandbox14", R.string.sandbox14, R.raw.level23));
    sandboxEntries.add(new NamedValue("sandbox15", R.string.sandbox15, R.raw.level24));
    sandboxEntries.add(new NamedValue("sandbox16", R.string.sandbox16, R.raw.level25));
    sandboxEntries.add(new NamedValue("sandbox17", R.string.sandbox17, R.raw.level26));
  }

  /**
   * Resolves a background by label, first among the packaged entries and then as a file in the
   * external background folder. It decodes with sampleSize as the subsampling factor, so 2 gives
   * half width and half height. Returns null when neither source exists or decoding fails.
   */
  public static Bitmap loadBitmap(String path, int sampleSize)
  {
    InputStream sourceStream = openRawEntry(path, backgroundEntries);
    
    if (sourceStream == null)
      sourceStream = openFileInDir(path, getBackgroundDir());
    
    Bitmap result = null;

    if (sourceStream != null)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;

      // The stream is closed right after decoding, whichever source it came from; close errors are
      // ignored because the bitmap is already complete.
      result = BitmapFactory.decodeStream(sourceStream, null, options);
      try
      {
        sourceStream.close();
      }
      catch (IOException ioe)
      { /* ignore */
      }

      // Names containing "Draft" (case-sensitive) are enlarged by 1.5 on both axes with filtering,
      // e.g. 400x300 becomes 600x450.
      if (result != null && path.contains("Draft"))
      {
        Matrix transMat = new Matrix();
        transMat.postScale(1.5f, 1.5f);
        
        Bitmap scaledResult = Bitmap.createBitmap(result, 0, 0,
            result.getWidth(), result.getHeight(), transMat, true);
        
        // The unscaled bitmap is recycled only once a replacement exists, so the caller never
        // receives a recycled bitmap.
        if (scaledResult != null)
        {
          result.recycle();
          result = scaledResult;
        }
      }
    }

    return result;
  }

  /**
   * Opens dir/fileName for reading. Returns null when either argument is null, the file is missing
   * or opening fails; callers take null as "try the next source".
   */
  private static InputStream openFileInDir(String fileName, String dir)
  {
    InputStream result = null;

    if (fileName != null && dir != null)
    {
      File pathName = new File(dir, fileName);

      if (pathName.exists())
      {
        try
        {
          result = new FileInputStream(pathName);
        }
        catch (FileNotFoundException x)
        {
          x.printStackTrace();
        }
      }
    }

    return result;
  }

  /**
   * First match by label wins, so a duplicate label later in the list is never opened.
   */
  private static InputStream openRawEntry(String label, Vector source)
  {
    // Returns null for a null label or table, or when no entry matches.
    if (label != null && source != null)
    {
      for (Iterator i = source.iterator(); i.hasNext();)
      {
        NamedValue value = (NamedValue) i.next();

        if (value.label != null && value.label.equals(label))
          return resources.openRawResource(value.resourceId);
      }
    }

    return null;
  }

  public static String getSaveGameDir()
  {
    // Folder for copied save games under the external storage root, with a trailing slash so names
    // can be appended.
    return getStorageRoot() + "savegames/";
  }

  /**
   * Looks the label up among levels, then among sandboxes, and returns the title string of the
   * first match; an unknown label is returned unchanged. draftName must not be null, since equals
   * is called on it.
   */
  public static String getLevelTitle(String draftName)
  {
    for (Iterator i = levelEntries.iterator(); i.hasNext();)
    {
      NamedValue value = (NamedValue) i.next();

      if (draftName.equals(value.label))
      {
        String replacement = resources.getString(value.titleId);

        if (replacement != null)
          return replacement;
      }
    }

    for (Iterator i = sandboxEntries.iterator(); i.hasNext();)
    {
      NamedValue value = (NamedValue) i.next();

      if (draftName.equals(value.label))
      {
        String replacement = resources.getString(value.titleId);

        if (replacement != null)
          return replacement;
      }
    }

    return draftName;
  }

  /**
   * Must run before any other member that reads resources or private files; both objects stay in
   * the static fields until replaced.
   */
  public static void initialize(Resources res, Context ctx)
  {
    resources = res;
    context = ctx;
  }

  /**
   * Writes a two-byte marker file in private storage: the byte 42, then the distance. The name is
   * the label plus ".solved", with the mode appended when positive, e.g. "draft3" with mode 2
   * gives "draft3.solved2" and mode 0 gives "draft3.solved".
   */
  public static void setSolvedStatus(String fileName, int distance, int mode)
  {

    fileName += ".solved";

    if (mode > 0)
      fileName += mode;
    
    // OutputStream.write(int) keeps only the low eight bits, so large distances are capped to stay
    // readable: 300 is stored as 255 rather than 44.
    if(distance > 255)
      distance = 255;

    OutputStream out = null;

    try
    {
      // MODE_PRIVATE replaces any earlier marker. If opening fails, out stays null, the write
      // below throws NullPointerException, and the second handler shows a toast asking for a
      // rerun.
      out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    }
    catch (FileNotFoundException e1)
    {
      e1.printStackTrace();
    }

    try
    {
      out.write(42);
      out.write(distance);

      out.close();
    }
    catch (IOException e)
    {
      Log.e("crossconstgruct", "Failed to set solved status");
      Toast.makeText(context, "Failed to set solved status", Toast.LENGTH_LONG)
          .show();
    }
    catch (NullPointerException np)
    {
      Log.e("crossconstgruct", "null pointer in file write");
      Toast.makeText(context,
          "System could not write file. Please run the train again.",
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds a name list with table labels first, in table order, then file names not already
   * present; a set removes duplicates. A null file array counts as empty. Example: labels "l1fg",
   * "l1bg" and files "l1fg", "my.png" give ["l1fg", "l1bg", "my.png"].
   */
  private static String[] collectNames(Vector namedEntries, File[] files)
  {
    if (files == null)
      files = new File[0];

    Set collected = new HashSet();
    Vector entries = new Vector();

    for (Iterator i = namedEntries.iterator(); i.hasNext();)
    {
      NamedValue entry = (NamedValue) i.next();

      if (!collected.contains(entry.label))
      {
        collected.add(entry.label);
        entries.add(entry.label);
      }
    }

    // An exception while reading file names stops the scan but keeps every name gathered so far.
    try
    {
      for (int i = 0, max = files.length; i < max; i++)
      {
        File file = files[i];

        if (!collected.contains(file.getName()))
        {
          collected.add(file.getName());
          entries.add(file.getName());
        }
      }
    }
    catch (Exception x)
    {
    }

    return (String[]) entries.toArray(new String[entries.size()]);
  }

  /**
   * Reads the marker written by setSolvedStatus, using the same naming scheme. Returns the stored
   * distance (0 to 255), -1 when no marker is found or it has fewer than two bytes, and 0 when
   * reading fails.
   */
  public static int getSolvedStatus(String fileName, int mode)
  {
    fileName += ".solved";

    if (mode > 0)
      fileName += mode;

    // The lookup goes through openLevelStream, which finds the private file written by
    // openFileOutput at its third step; the external save folder is searched after that.
    InputStream input = openLevelStream(fileName);
    int result = -1;

    if (input != null)
    {
      try
      {
        /* Ignore first value */
        input.read();

        result = input.read();
        input.close();
      }
      catch (IOException e)
      {
        return 0;
      }
    }

    return result;
  }

  /**
   * Resolves a name in a fixed order: packaged levels, packaged sandboxes, the app's private
   * files, then the external save folder. The first non-null stream wins, so a private file never
   * shadows a packaged label. Returns null when all four miss; the caller must close the stream.
   */
  public static InputStream openLevelStream(String label)
  {
    InputStream result = openRawEntry(label, levelEntries);

    if (result == null)
    {
      result = openRawEntry(label, sandboxEntries);

      if (result == null)
      {
        result = openInternalFile(label);
        
        if(result == null)
        {
          result = openFileInDir(label, Filesystem.getSaveGameDir());
        }
      }
    }

    return result;
  }

  /**
   * Lists only packaged level labels; no folder is scanned.
   */
  public static String[] getDraftNames()
  {
    Version.check();
    return collectNames(levelEntries, null);
  }

  /**
   * Opens a private file for writing and replaces its contents. Returns null if the file cannot be
   * created, so callers must check before writing.
   */
  public static OutputStream openOutputFile(String fileName)
  {
    OutputStream out = null;

    try
    {
      out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    }
    catch (FileNotFoundException e1)
    {
      e1.printStackTrace();
    }
    return out;
  }

  public static String[] getSandboxNames()
  {
    return collectNames(sandboxEntries, null);
  }

  /**
   * listFiles returns null when the folder is missing or unreadable, which collectNames treats as
   * no files; packaged labels are listed either way.
   */
  public static String[] getBackgroundNames()
  {
    File dir = new File(getBackgroundDir());
    File[] files = dir.listFiles();
    return collectNames(backgroundEntries, files);
  }

  /**
   * Uses the same two-step lookup as loadBitmap against the vehicle table and folder, but decodes
   * at full size with no subsampling or scaling.
   */
  public static Bitmap loadVehicleBitmap(String path)
  {
    InputStream sourceStream = openRawEntry(path, vehicleEntries);
    
    if (sourceStream == null)
      sourceStream = openFileInDir(path, getVehicleDir());
    
    Bitmap result = null;

    if (sourceStream != null)
    {
      result = BitmapFactory.decodeStream(sourceStream);
      try
      {
        sourceStream.close();
      }
      catch (IOException ioe)
      { /* ignore */
      }
    }

    return result;
  }

  public static String[] getVehicleNames()
  {
    File dir = new File(getVehicleDir());
    File[] files = dir.listFiles();
    return collectNames(vehicleEntries, files);
  }
  
  /**
   * Copies save files from private storage to the external save folder, skipped once the
   * Preferences flag reports it done. For each level and sandbox label it tries two names,
   * "label.save" and "label.save1".
   */
  public static void migrateSaveFiles()
  {
    Preferences prefs = new Preferences(context);
    
    if(!prefs.isSavegamesSaved())
    {
      byte[] buffer = new byte[8192];
      int read;
      
      String[] draftNames = getDraftNames();
      String[] sandboxNames = collectNames(sandboxEntries, null);
      
      List allNames = new ArrayList(draftNames.length + sandboxNames.length);
      
      Collections.addAll(allNames, draftNames);
      Collections.addAll(allNames, sandboxNames);
      
      for(Iterator i = allNames.iterator(); i.hasNext(); )
      {
        String draftName = (String)i.next();
        
        for(int index = 0; index < 2; index++)
        {
          try
          {
            String sourceName = draftName;
            sourceName += ".save";
            
            // Index 0 keeps the bare ".save" name; index 1 appends the digit.
            if(index > 0)
              sourceName += index;
            
            
            InputStream source = openInternalFile(sourceName);
            
            if(source != null)
            {
              // The copy keeps the source's name; openSaveOutput creates the folder if needed and
              // overwrites an existing copy.
              OutputStream target = openSaveOutput(sourceName);
              
              try
              {
                if(target != null)
                {
                  // Copies in chunks of up to 8192 bytes until read returns -1 at end of file.
                  while((read = source.read(buffer)) >= 0)
                    target.write(buffer, 0, read);
                }
              }
              finally
              {
                // Closing in finally releases both streams even when copying throws; closing the
                // buffered target also flushes it.
                source.close();
                if(target != null)
                  target.close();
              }
            }
          }
          catch(Exception x)
          {
            // A failure affects only this one file, and the loop goes on with the next name.
            x.printStackTrace();
          }
        }
      }
      
      // The flag is set even if some copies failed, so the migration is not attempted again.
      prefs.markSavegamesSaved();
    }
  }

  /**
   * Reports whether "label.save" resolves through openLevelStream, closing the stream at once
   * because only its existence matters.
   */
  public static boolean hasSaveGame(String label)
  {
    label += ".save";

    InputStream stream = openLevelStream(label);

    if (stream != null)
    {
      try
      {
        stream.close();
      }
      catch (IOException ioe)
      { /* ignore */
      }

      return true;
    }

    return false;
  }
  
  private static String getStorageRoot()
  {
    // All external folders sit under this root, e.g. a storage path "<root>" gives
    // "<root>/xconstruction/".
    String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    return storageDir + "/xconstruction/";
  }

  /**
   * Keys are level labels such as "draft3", not the display titles from getLevelTitle; unknown and
   * sandbox labels give null.
   */
  public static String getLevelToken(String levelTitle)
  {
    return (String) levelTokens.get(levelTitle);
  }

  /**
   * Opens a file in the app's private storage. Returns null for a null label, an unset context or
   * a missing file.
   */
  private static InputStream openInternalFile(String label)
  {
    InputStream result = null;
    if (label != null && context != null)
    {
      try
      {
        result = context.openFileInput(label);
      }
      catch (FileNotFoundException ex)
      {
        result = null;
      }
    }
    return result;
  }

  /**
   * Creates the external save folder on demand and opens label inside it for overwriting. The
   * stream is buffered, so data reaches the file only once it is flushed or closed. Returns null
   * if the file cannot be opened.
   */
  public static OutputStream openSaveOutput(String label)
  {
    String dirName = getSaveGameDir();
    File dir = new File(dirName);

    if (!dir.exists())
      dir.mkdirs();

    File file = new File(dirName, label);

    BufferedOutputStream out = null;
    try
    {
      out = new BufferedOutputStream(new FileOutputStream(file));
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    return out;
  }

  /**
   * Folder that is scanned for user background images and searched when no packaged background
   * label matches.
   */
  private static String getBackgroundDir()
  {
    return getStorageRoot() + "background/";
  }
  
  /**
   * Folder that is scanned for user vehicle images and searched when no packaged vehicle label
   * matches.
   */
  private static String getVehicleDir()
  {
    return getStorageRoot() + "vehicle/";
  }
}
