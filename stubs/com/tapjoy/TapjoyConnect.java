package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for Tapjoy's SDK, which no registry here serves: the ad network's connect call, with
 * nothing to reach.
 */
public class TapjoyConnect {
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    }
}
