/*
 * Resolves the launcher activity through the package manager instead of naming a class, runs it
 * through its full start-up, and renders its decor view into a bitmap with native graphics, so the
 * PNG holds real pixels.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity opens, and what its
 * screen shows is written to target/main-screen.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMainScreen {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        // With the choreographer paused, frame callbacks wait instead of running while the main
        // looper is idled below.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class))
                .setup().get();
        // One second of main-looper time lets posted and delayed messages run before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() measured.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // basedir is the Maven project directory property; if it is unset, the parent is null and
        // the path resolves against the working directory.
        File png = new File(System.getProperty("basedir"), "target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // compress returns false when the PNG could not be written, which fails the run.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("The main screen is in " + png);
    }
}
