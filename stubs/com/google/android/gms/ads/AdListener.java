package com.google.android.gms.ads;

/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which no registry here serves and whose network
 * is not reached: only the members that the ad glue calls.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
