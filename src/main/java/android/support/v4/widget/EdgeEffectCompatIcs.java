/*
 * Static bridge that casts the Object handed over by EdgeEffectCompat back to
 * android.widget.EdgeEffect and forwards each call, so the caller never names the platform class
 * itself.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * The edge-glow calls of EdgeEffectCompat.EdgeEffectIcsImpl from SDK 14 on. Each method takes the
 * EdgeEffect that newEdgeEffect created.
 */
public class EdgeEffectCompatIcs {
    public static Object newEdgeEffect(Context context) {
        return new EdgeEffect(context);
    }

    public static void setSize(Object edgeEffect, int width, int height) {
        ((EdgeEffect) edgeEffect).setSize(width, height);
    }

    public static boolean isFinished(Object edgeEffect) {
        return ((EdgeEffect) edgeEffect).isFinished();
    }

    public static void finish(Object edgeEffect) {
        ((EdgeEffect) edgeEffect).finish();
    }

    public static boolean onPull(Object edgeEffect, float deltaDistance) {
        ((EdgeEffect) edgeEffect).onPull(deltaDistance);
        // The platform onPull returns nothing, so this method reports true after every pull,
        // whatever the distance.
        return true;
    }

    public static boolean onRelease(Object edgeEffect) {
        EdgeEffect effect = (EdgeEffect) edgeEffect;
        effect.onRelease();
        // Reports isFinished right after the release, so it is true only when the glow has already
        // gone.
        return effect.isFinished();
    }

    public static boolean draw(Object edgeEffect, Canvas canvas) {
        return ((EdgeEffect) edgeEffect).draw(canvas);
    }
}
