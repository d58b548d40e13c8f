package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's app-events logger: activateApp reports that the app came to the
 * front and deactivateApp that it left. There is nothing to send them to here.
 */
public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
