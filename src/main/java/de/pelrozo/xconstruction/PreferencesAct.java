package de.pelrozo.xconstruction;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.pelrozo.xconstructionfull.R;

/**
 * Settings screen of the main and build menus; Preferences reads what it stores.
 */
public class PreferencesAct extends PreferenceActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The keys in this XML must match those Preferences reads, or its getters fall back to their
    // defaults.
    addPreferencesFromResource(R.xml.preferences);
  }
}
