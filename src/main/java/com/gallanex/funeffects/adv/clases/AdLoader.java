package com.gallanex.funeffects.adv.clases;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One per app. The first getInstance starts loading an AdMob interstitial; isLoaded and hasFailed
 * are read from Principal_Activity's background task while it waits.
 */
public class AdLoader {
    private static AdLoader instance;
    private InterstitialAd interstitial;
    private volatile boolean loaded;
    private volatile boolean failed;

    private AdLoader(Activity activity) {
        load(activity);
    }

    public static synchronized AdLoader getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdLoader(activity);
        }
        return instance;
    }

    private void load(Activity activity) {
        loaded = false;
        failed = false;
        interstitial = new InterstitialAd(activity);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed = true;
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasFailed() {
        return failed;
    }

    /**
     * Shows the loaded interstitial over the activity, then has the next one loaded for it.
     */
    public void show(Activity activity) {
        if (loaded) {
            interstitial.show();
            load(activity);
        }
    }
}
