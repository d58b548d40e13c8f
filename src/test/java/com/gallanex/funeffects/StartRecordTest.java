/*
 * Covers the screen that leads into recording and the rating screen it opens. Each test sets the
 * static Principal_Activity.isMainVisible first, because StartRecord_Activity reads and flips it
 * on each entry to decide whether the interstitial shows. Record taps are checked for the detour
 * to the rating screen on the first tap and the delayed launch of the recorder after it, and the
 * rating screen for its store link and for back.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.gallanex.funeffects.adv.actividad.ActividadDialogStars;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartRecordTest {

    @Test
    public void firstRecordTapOpensTheRatingScreenOnceThenTheRecorder() {
        // False keeps the interstitial from appearing on setup, so only the record taps' intents
        // are checked.
        Principal_Activity.isMainVisible = false;
        StartRecord_Activity start = Robolectric.buildActivity(StartRecord_Activity.class).setup().get();

        start.doRecord(null);
        assertEquals(ActividadDialogStars.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        start.doRecord(null);
        // The second tap starts nothing at once; the recorder is launched only after posted work
        // runs on the main looper.
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Record_Activity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Opening the recorder also finishes this screen.
        assertTrue(start.isFinishing());
    }

    @Test
    public void interstitialShowsOnAlternateEntries() {
        Principal_Activity.isMainVisible = true;
        Robolectric.buildActivity(StartRecord_Activity.class).setup();
        Dialog ad = ShadowDialog.getLatestDialog();
        // With the flag true, entry shows the interstitial as a dialog and clears the flag.
        assertTrue(ad.isShowing());
        assertFalse(Principal_Activity.isMainVisible);

        Robolectric.buildActivity(StartRecord_Activity.class).setup();
        // The second entry shows no new dialog, so the latest is still the first one, and the flag
        // is set back to true; entries alternate.
        assertSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(Principal_Activity.isMainVisible);
    }

    @Test
    public void choosingStarsOpensTheStorePageAndBackCloses() {
        ActividadDialogStars stars = Robolectric.buildActivity(ActividadDialogStars.class).setup().get();
        ((RatingBar) stars.findViewById(R.id.stars)).setRating(5);
        Intent store = shadowOf(stars).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.gallanex.funeffects", store.getDataString());
        assertTrue(stars.isFinishing());

        ActividadDialogStars closed = Robolectric.buildActivity(ActividadDialogStars.class).setup().get();
        // Back only finishes this screen; nothing is started.
        closed.onBackPressed();
        assertTrue(closed.isFinishing());
    }
}
