package com.facebook.a;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's app-events class: a(Context) reports that the app came to the
 * front and b(Context) that it left. There is nothing to send them to here.
 */
public class a_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
