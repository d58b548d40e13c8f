package com.gallanex.funeffects.adv.clases;

import android.app.Activity;
import android.widget.LinearLayout;

import com.gallanex.funeffects.adv.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of every screen: the banner of bannerNetworks[0] and the interstitial of networks[0].
 */
public class ClaseAnuncios extends Activity {

    /**
     * A network name it does not know, such as the "" placeholder, leaves the layout empty.
     */
    public void showBanner(LinearLayout layout) {
        if (AdHelper.bannerNetworks[0].equalsIgnoreCase("admob")) {
            AdView adView = new AdView(this);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void loadBanner(LinearLayout layout) {
        showBanner(layout);
    }

    public void showInterstitial(Activity activity) {
        if (AdHelper.networks[0].equalsIgnoreCase("admob")) {
            AdLoader.getInstance(activity).show(activity);
        }
    }
}
