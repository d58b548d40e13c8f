/*
 * Drives the main screen under Robolectric with a connected Wi-Fi network, and checks in one pass
 * that the start image cycles through its fade animations, the banner slot holds an ad view, the
 * loading dialog closes, the start and gallery handlers open their screens, and back raises an
 * exit prompt. Animation frames are stepped by hand because the choreographer is paused, and the
 * main looper is idled by hand until the loading dialog goes away.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenLoadsAdsAndOpensItsScreens() throws Exception {
        // The start image fades for ever: frames wait for the clock instead of moving it.
        ShadowChoreographer.setPaused(true);
        // The network is reported as connected Wi-Fi before the activity is built, so any
        // connectivity check the activity makes during setup sees it online.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setup() runs the activity through create, start and resume, so the animation, banner and
        // loading dialog already exist when the checks begin.
        Principal_Activity main = Robolectric.buildActivity(Principal_Activity.class).setup().get();
        // Nothing draws here, so the test gives the animations the frames that drawing would.
        Animation fading = main.startImage.getAnimation();
        // Each pass expects the animation that should follow the current one: first fadeIn, then
        // fadeOut.
        for (Animation next : new Animation[] {main.fadeIn, main.fadeOut}) {
            long start = AnimationUtils.currentAnimationTimeMillis();
            // The first call, at the current animation clock, starts the animation.
            fading.getTransformation(start, new Transformation());
            // The second call, 1000 ms later, lies past the end of any animation no longer than
            // that, so it finishes the current one and lets the activity set the next animation on
            // the view.
            fading.getTransformation(start + 1000, new Transformation());
            fading = main.startImage.getAnimation();
            assertSame(next, fading);
        }
        // The banner slot's first child is the AdView, whose constructor sets its text to "Ad".
        LinearLayout banner = main.findViewById(R.id.hueco_banner);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        ProgressDialog loading = main.loadingDialog;
        // Up to 100 rounds of 20 ms, about two seconds: the real sleep lets work on other threads
        // finish, and idling runs whatever they posted to the main looper, which is where the
        // dialog would be dismissed.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(loading.isShowing());

        // getNextStartedActivity pops started intents in order, so each check right after its call
        // sees only that handler's intent.
        main.doStart(null);
        assertEquals(StartRecord_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.doGallery(null);
        assertEquals(Galeria_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back does not leave at once but shows a confirmation, read here as the newest
        // AlertDialog.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("Do you want to Exit?", shadowOf(exit).getMessage().toString());
    }
}
