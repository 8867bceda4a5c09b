/*
 * Starts the launcher activity with a launcher intent aimed at the full package and expects setup
 * to throw a SecurityException whose message says the licence was refused; the test fails if the
 * activity opens instead.
 */
package de.pelrozo.xconstruction;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossConstructTest {
    @Test
    public void theLauncherStopsAtTheRefusedLicence() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("de.pelrozo.xconstructionfull", CrossConstruct.class.getName());
        try {
            Robolectric.buildActivity(CrossConstruct.class, launch).setup();
            // Reached only when setup returned normally, that is, when the licence check let the
            // launch through.
            fail("the launcher opened without a licence");
        } catch (SecurityException refused) {
            assertTrue(refused.getMessage().contains("refused the licence"));
        }
    }
}
