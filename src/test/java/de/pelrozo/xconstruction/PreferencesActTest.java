/*
 * Opens the preferences screen, checks that it lists six entries and that the helping hand starts
 * enabled, clicks the entry keyed helping_hand, and then reads through a new Preferences object
 * that the setting is off, so the screen and the reader share one store.
 */
package de.pelrozo.xconstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActTest {
    @Test
    public void aSettingChangedOnTheScreenIsWhatPreferencesReads() {
        PreferencesAct act = Robolectric.buildActivity(PreferencesAct.class).setup().get();
        ListView list = act.getListView();
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(new Preferences(act).isHelpingHandEnabled());

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("helping_hand".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertFalse(new Preferences(act).isHelpingHandEnabled());
    }
}
