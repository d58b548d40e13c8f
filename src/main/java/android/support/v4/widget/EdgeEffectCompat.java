/*
 * Gives one API for an edge effect whose behaviour depends on the SDK level. Each instance holds
 * an opaque handle made by the process-wide IMPL, and each public method passes that handle and
 * its arguments to IMPL and returns what IMPL returns. EdgeEffectIcsImpl hands every call to the
 * matching static method of EdgeEffectCompatIcs. BaseEdgeEffectImpl answers with fixed values and
 * never looks at the handle.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

public class EdgeEffectCompat {
    /**
     * Shared by all instances. The static block assigns it before any constructor can run, so it
     * is never null when the methods below read it.
     */
    private static EdgeEffectImpl IMPL;
    /**
     * Created once in the constructor and never replaced. Under BaseEdgeEffectImpl it is null,
     * which is harmless because none of that class's methods read it.
     */
    private Object edgeEffect;

    /**
     * EdgeEffectLollipopImpl adds nothing to EdgeEffectIcsImpl, so SDK 21 and up behaves exactly
     * like 14 to 20.
     */
    static class EdgeEffectLollipopImpl extends EdgeEffectIcsImpl {
    }

    /**
     * Keeps no state of its own. The handle from newEdgeEffect comes back as the first argument of
     * every later call and goes to EdgeEffectCompatIcs unchanged.
     */
    static class EdgeEffectIcsImpl implements EdgeEffectImpl {
        EdgeEffectIcsImpl() {
        }

        public Object newEdgeEffect(Context context) {
            return EdgeEffectCompatIcs.newEdgeEffect(context);
        }

        public void setSize(Object edgeEffect, int width, int height) {
            EdgeEffectCompatIcs.setSize(edgeEffect, width, height);
        }

        public boolean isFinished(Object edgeEffect) {
            return EdgeEffectCompatIcs.isFinished(edgeEffect);
        }

        public void finish(Object edgeEffect) {
            EdgeEffectCompatIcs.finish(edgeEffect);
        }

        public boolean onPull(Object edgeEffect, float deltaDistance) {
            return EdgeEffectCompatIcs.onPull(edgeEffect, deltaDistance);
        }

        public boolean onRelease(Object edgeEffect) {
            return EdgeEffectCompatIcs.onRelease(edgeEffect);
        }

        public boolean draw(Object edgeEffect, Canvas canvas) {
            return EdgeEffectCompatIcs.draw(edgeEffect, canvas);
        }
    }

    /**
     * BaseEdgeEffectImpl creates nothing and draws nothing. isFinished reports true, and every
     * other boolean method reports false.
     */
    static class BaseEdgeEffectImpl implements EdgeEffectImpl {
        BaseEdgeEffectImpl() {
        }

        public Object newEdgeEffect(Context context) {
            return null;
        }

        public void setSize(Object edgeEffect, int width, int height) {
        }

        public boolean isFinished(Object edgeEffect) {
            return true;
        }

        public void finish(Object edgeEffect) {
        }

        public boolean onPull(Object edgeEffect, float deltaDistance) {
            return false;
        }

        public boolean onRelease(Object edgeEffect) {
            return false;
        }

        public boolean draw(Object edgeEffect, Canvas canvas) {
            return false;
        }
    }

    /**
     * Every method after newEdgeEffect takes, as its first argument, the object that
     * newEdgeEffect returned.
     */
    interface EdgeEffectImpl {
        Object newEdgeEffect(Context context);

        void setSize(Object edgeEffect, int width, int height);

        boolean isFinished(Object edgeEffect);

        boolean onPull(Object edgeEffect, float deltaDistance);

        boolean draw(Object edgeEffect, Canvas canvas);

        void finish(Object edgeEffect);

        boolean onRelease(Object edgeEffect);
    }

    static {
        // The implementation is picked once per process by SDK level. At 21 and up it uses
        // EdgeEffectLollipopImpl, at 14 to 20 EdgeEffectIcsImpl, and below 14 BaseEdgeEffectImpl,
        // whose methods do nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new EdgeEffectLollipopImpl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new EdgeEffectIcsImpl();
        } else {
            IMPL = new BaseEdgeEffectImpl();
        }
    }

    public EdgeEffectCompat(Context context) {
        // The handle must exist before any other method runs, since each of them forwards
        // this.edgeEffect.
        this.edgeEffect = IMPL.newEdgeEffect(context);
    }

    public void setSize(int width, int height) {
        IMPL.setSize(this.edgeEffect, width, height);
    }

    public boolean isFinished() {
        return IMPL.isFinished(this.edgeEffect);
    }

    public void finish() {
        IMPL.finish(this.edgeEffect);
    }

    /**
     * deltaDistance is passed through without checks. The boolean result comes from IMPL, so below
     * SDK 14 it is false.
     */
    public boolean onPull(float deltaDistance) {
        return IMPL.onPull(this.edgeEffect, deltaDistance);
    }

    public boolean onRelease() {
        return IMPL.onRelease(this.edgeEffect);
    }

    /**
     * Takes the canvas supplied by the caller and returns IMPL's result unchanged.
     */
    public boolean draw(Canvas canvas) {
        return IMPL.draw(this.edgeEffect, canvas);
    }
}
