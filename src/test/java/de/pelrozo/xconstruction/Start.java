package de.pelrozo.xconstruction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): does the host's part and no more. It asks for the launcher activity that
 * the manifest names, starts it as Android would, and shows what comes of it: a screenshot
 * (target/start.png) and the visible texts, or the error that stopped it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This gives null if the manifest names no launcher activity, and the test then fails
        // outside the try.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + launcher.getName());
        try {
            // Only a RuntimeException from starting or drawing is caught and printed, so the test
            // still passes. An IOException from writing the file fails it.
            View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The path is relative to the working directory. FileOutputStream does not create
            // target, and throws if it is missing.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
            printTexts(screen);
        } catch (RuntimeException stopped) {
            System.out.println("The launcher stopped: " + stopped);
        }
    }

    private static void printTexts(View view) {
        // isShown skips texts hidden by the view itself or by any parent. Texts print depth first,
        // in child order.
        if (view instanceof TextView && view.isShown()) System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
