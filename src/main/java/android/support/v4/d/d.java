package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * The edge-glow calls of c.b from SDK 14 on. Each method takes the EdgeEffect that a(Context)
 * created.
 */
public class d {
    public static Object a(Context context) {
        return new EdgeEffect(context);
    }

    public static void a(Object edgeEffect, int width, int height) {
        ((EdgeEffect) edgeEffect).setSize(width, height);
    }

    public static boolean a(Object edgeEffect) {
        return ((EdgeEffect) edgeEffect).isFinished();
    }

    public static void b(Object edgeEffect) {
        ((EdgeEffect) edgeEffect).finish();
    }

    public static boolean a(Object edgeEffect, float deltaDistance) {
        ((EdgeEffect) edgeEffect).onPull(deltaDistance);
        return true;
    }

    public static boolean c(Object edgeEffect) {
        EdgeEffect effect = (EdgeEffect) edgeEffect;
        effect.onRelease();
        return effect.isFinished();
    }

    public static boolean a(Object edgeEffect, Canvas canvas) {
        return ((EdgeEffect) edgeEffect).draw(canvas);
    }
}
