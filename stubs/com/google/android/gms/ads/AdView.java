package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which no registry here serves and whose network
 * is not reached: only the members that the ad glue calls.
 */
public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    /** The plain banner is there at once: there is nothing to fetch. */
    public void loadAd(AdRequest request) {
    }
}
