package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which no registry here serves and whose network
 * is not reached: only the members that the ad glue calls.
 */
public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** A load answers at once that an ad loaded. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** A plain dialog reading "Ad" that closes on back. */
    public void show() {
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(48);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.show();
    }
}
