package com.gallanex.funeffects.adv;

/**
 * The ad settings that the screens read. networks lists the interstitial networks, of which the
 * first is used; bannerNetworks does the same for banners. showRateDialog lets the first record
 * tap open the rating screen.
 */
public class AdHelper {
    public static String[] networks = {"admob"};
    public static String[] bannerNetworks = {"admob"};
    public static boolean showRateDialog = true;
}
