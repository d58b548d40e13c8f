/*
 * Checks that EdgeEffectCompat, at the SDK level the test runs at, creates a platform EdgeEffect
 * and forwards each call to it with its arguments unchanged. Reflection swaps the created effect
 * for WatchedEdge, which logs every call into a string and keeps a finished flag, and the last
 * assertion checks both the order and the arguments of the calls.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.EdgeEffectCompat;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdgeEffectTest {

    /** Robolectric turns the glow itself off, so the test watches what reaches it. */
    static class WatchedEdge extends EdgeEffect {
        final StringBuilder calls = new StringBuilder();
        /**
         * Starts finished like a fresh glow; onPull clears the flag and finish sets it again.
         */
        boolean finished = true;

        WatchedEdge(Context context) {
            super(context);
        }

        @Override
        public void setSize(int width, int height) {
            calls.append("size ").append(width).append('x').append(height).append(';');
        }

        @Override
        public void onPull(float deltaDistance) {
            calls.append("pull ").append(deltaDistance).append(';');
            finished = false;
        }

        @Override
        public void onRelease() {
            calls.append("release;");
        }

        @Override
        public void finish() {
            calls.append("finish;");
            finished = true;
        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public boolean draw(Canvas canvas) {
            calls.append("draw;");
            // True only while a pull is unfinished, which is why draw after the pull returns true.
            return !finished;
        }
    }

    @Test
    public void edgeGlowPullsReleasesAndFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EdgeEffectCompat glow = new EdgeEffectCompat(context);
        Field effect = EdgeEffectCompat.class.getDeclaredField("edgeEffect");
        effect.setAccessible(true);
        assertTrue(effect.get(glow) instanceof EdgeEffect);
        WatchedEdge edge = new WatchedEdge(context);
        // Only the field changes; the implementation chosen when the class loaded stays, so each
        // call below still passes through EdgeEffectCompatIcs.
        effect.set(glow, edge);

        glow.setSize(200, 100);
        assertTrue(glow.onPull(0.3f));
        assertFalse(glow.isFinished());
        // onRelease returns isFinished, still false because WatchedEdge.onRelease leaves the flag
        // as the pull set it.
        assertFalse(glow.onRelease());
        assertTrue(glow.draw(new Canvas()));
        glow.finish();
        assertTrue(glow.isFinished());
        // StringBuilder.append(float) prints 0.3f as 0.3, so the expected log names the exact pull
        // distance.
        assertEquals("size 200x100;pull 0.3;release;draw;finish;", edge.calls.toString());
    }
}
