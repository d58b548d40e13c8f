package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

public class c {
    private static c_2 b;
    private Object a;

    /**
     * d adds nothing to b, so SDK 21 and up behaves exactly like 14 to 20.
     */
    static class d extends b {
    }

    static class b implements c_2 {
        b() {
        }

        public Object a(Context context) {
            return android.support.v4.d.d.a(context);
        }

        public void a(Object edgeEffect, int width, int height) {
            android.support.v4.d.d.a(edgeEffect, width, height);
        }

        public boolean a(Object edgeEffect) {
            return android.support.v4.d.d.a(edgeEffect);
        }

        public void b(Object edgeEffect) {
            android.support.v4.d.d.b(edgeEffect);
        }

        public boolean a(Object edgeEffect, float deltaDistance) {
            return android.support.v4.d.d.a(edgeEffect, deltaDistance);
        }

        public boolean c(Object edgeEffect) {
            return android.support.v4.d.d.c(edgeEffect);
        }

        public boolean a(Object edgeEffect, Canvas canvas) {
            return android.support.v4.d.d.a(edgeEffect, canvas);
        }
    }

    /**
     * a_2 creates nothing and draws nothing. a(Object) reports true, and every other boolean
     * method reports false.
     */
    static class a_2 implements c_2 {
        a_2() {
        }

        public Object a(Context context) {
            return null;
        }

        public void a(Object edgeEffect, int width, int height) {
        }

        public boolean a(Object edgeEffect) {
            return true;
        }

        public void b(Object edgeEffect) {
        }

        public boolean a(Object edgeEffect, float deltaDistance) {
            return false;
        }

        public boolean c(Object edgeEffect) {
            return false;
        }

        public boolean a(Object edgeEffect, Canvas canvas) {
            return false;
        }
    }

    /**
     * Every method after a(Context) takes, as its first argument, the object that a(Context)
     * returned.
     */
    interface c_2 {
        Object a(Context context);

        void a(Object edgeEffect, int width, int height);

        boolean a(Object edgeEffect);

        boolean a(Object edgeEffect, float deltaDistance);

        boolean a(Object edgeEffect, Canvas canvas);

        void b(Object edgeEffect);

        boolean c(Object edgeEffect);
    }

    static {
        // The implementation is picked once per process by SDK level. At 21 and up it uses d, at
        // 14 to 20 it uses b, and below 14 it uses a_2, whose methods do nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            b = new d();
        } else if (Build.VERSION.SDK_INT >= 14) {
            b = new b();
        } else {
            b = new a_2();
        }
    }

    /**
     * Below SDK 14 this holds null. Every method passes it back to the selected implementation
     * unchanged.
     */
    public c(Context context) {
        this.a = b.a(context);
    }

    public void a(int width, int height) {
        b.a(this.a, width, height);
    }

    public boolean a() {
        return b.a(this.a);
    }

    public void b() {
        b.b(this.a);
    }

    public boolean a(float deltaDistance) {
        return b.a(this.a, deltaDistance);
    }

    public boolean c() {
        return b.c(this.a);
    }

    public boolean a(Canvas canvas) {
        return b.a(this.a, canvas);
    }
}
