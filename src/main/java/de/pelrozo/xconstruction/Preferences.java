package de.pelrozo.xconstruction;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. The user settings are edited in PreferencesAct (res/xml/preferences.xml,
 * same keys); difficulty and the two flags are set by the game itself.
 */
public class Preferences
{
  private SharedPreferences prefs;

  public Preferences(Context context)
  {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /** 0 easy, 1 medium, 2 hard. */
  public final int getDifficulty()
  {
    // 0, easy, until a difficulty has been stored.
    return prefs.getInt("difficulty", 0);
  }

  public final void setDifficulty(int difficulty)
  {
    // commit writes synchronously; its success result is ignored.
    prefs.edit().putInt("difficulty", difficulty).commit();
  }

  public final boolean isThanksDialogShown()
  {
    return prefs.getBoolean("thanks_dialog_shown", false);
  }

  public final void markThanksDialogShown()
  {
    prefs.edit().putBoolean("thanks_dialog_shown", true).commit();
  }

  public final boolean isSavegamesSaved()
  {
    return prefs.getBoolean("savegames_saved", false);
  }

  public final void markSavegamesSaved()
  {
    prefs.edit().putBoolean("savegames_saved", true).commit();
  }

  /** An ActivityInfo.SCREEN_ORIENTATION_* value; landscape unless the user chose otherwise. */
  public final int getScreenOrientation()
  {
    // The setting is stored as a string, as a list preference stores it, and is parsed here. A
    // non-numeric value throws NumberFormatException. The default 0 is
    // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
    return Integer.parseInt(prefs.getString("orientation", "0"));
  }

  public final boolean isHelpingHandEnabled()
  {
    return prefs.getBoolean("helping_hand", true);
  }

  /** Half-size bitmaps drawn at twice the scale, for devices short of memory. */
  public final boolean isReducedRes()
  {
    return prefs.getBoolean("reduced_resolution", false);
  }

  public final boolean isSimSoundEnabled()
  {
    return prefs.getBoolean("sim_sound", true);
  }

  public final boolean isScreamSoundEnabled()
  {
    return prefs.getBoolean("scream_sound", true);
  }

  public final boolean isStressColoringEnabled()
  {
    return prefs.getBoolean("stress_coloring", true);
  }
}
