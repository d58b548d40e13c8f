/*
 * Main screen: it pulses a start image, prepares ads and opens the recording or gallery screens.
 * The two fade animations restart each other when they end, so the image keeps alternating. Ads
 * depend on AdHelper's network arrays. When the first interstitial network is admob, AdLoadTask
 * blocks the screen with a dialog until the ad loader reports loaded or failed, or for five
 * seconds when offline. A banner is shown only when banner networks exist. isMainVisible is shared
 * with the other screens, which use it to decide when to show an interstitial.
 */
package com.gallanex.funeffects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.tapjoy.TapjoyConnect;
import com.gallanex.funeffects.adv.AdHelper;
import com.gallanex.funeffects.adv.clases.AdLoader;
import com.gallanex.funeffects.adv.clases.ClaseAnuncios;

public class Principal_Activity extends ClaseAnuncios {
    /**
     * Set true each time this screen is created, so the first ad-showing screen opened from here
     * shows an interstitial and clears the flag.
     */
    public static boolean isMainVisible = true;
    Animation fadeIn;
    Animation fadeOut;
    ImageView startImage;
    ProgressDialog loadingDialog;
    SharedPreferences preferences;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
        this.startImage = (ImageView) findViewById(R.id.iv_start);
        this.fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        this.fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        isMainVisible = true;
        // fadeOut starts first; each listener below starts the other animation when its own ends.
        this.startImage.startAnimation(this.fadeOut);
        this.fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                Principal_Activity.this.startImage.startAnimation(Principal_Activity.this.fadeOut);
            }
        });
        this.fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                Principal_Activity.this.startImage.startAnimation(Principal_Activity.this.fadeIn);
            }
        });
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        // A null array is replaced with a one-element array so later reads of its first element
        // find one; in that case no loader task or banner is started on this creation.
        if (AdHelper.networks != null) {
            if (AdHelper.networks[0].equalsIgnoreCase("admob")) {
                new AdLoadTask().execute();
            }
        } else {
            AdHelper.networks = new String[]{""};
        }
        if (AdHelper.bannerNetworks != null) {
            showBanner(bannerLayout);
        } else {
            AdHelper.bannerNetworks = new String[]{""};
        }
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void doStart(View v) {
        startActivity(new Intent(this, StartRecord_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    public void doGallery(View v) {
        // Finishing with no transition removes this screen from the stack; Galeria_Activity's back
        // handling starts it again instead.
        startActivity(new Intent(this, Galeria_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Both the interstitial request and the exit dialog run on every back press.
        showInterstitial(this);
        showExitDialog();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside touch cannot close it; one of the two buttons must
        // be chosen.
        builder.setCancelable(false);
        builder.setMessage("Do you want to Exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // "Yes" only brings up the home screen; this activity is not finished.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Principal_Activity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    public class AdLoadTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            // The loader instance is obtained on the UI thread before doInBackground polls it.
            AdLoader.getInstance(Principal_Activity.this);
            Principal_Activity.this.loadingDialog = new ProgressDialog(Principal_Activity.this);
            Principal_Activity.this.loadingDialog.setIndeterminate(true);
            Principal_Activity.this.loadingDialog.setMessage("Loading...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            Principal_Activity.this.loadingDialog.setCancelable(false);
            Principal_Activity.this.loadingDialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            // Without a network the loader is never polled, and the dialog simply stays up for
            // five seconds.
            if (isNetworkAvailable(Principal_Activity.this)) {
                // waits until the ad has either loaded or failed
                while (!AdLoader.getInstance(Principal_Activity.this).isLoaded()) {
                    if (AdLoader.getInstance(Principal_Activity.this).hasFailed()) {
                        break;
                    }
                }
                return null;
            }
            try {
                Thread.sleep(5000);
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        private boolean isNetworkAvailable(Activity activity) {
            // "connectivity" is the ConnectivityManager service name. A missing active network, or
            // one not available or not connected, counts as offline.
            NetworkInfo info = ((ConnectivityManager) activity.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                return false;
            }
            return true;
        }

        protected void onPostExecute(Void v) {
            Principal_Activity.this.loadingDialog.dismiss();
            super.onPostExecute(v);
        }
    }
}
