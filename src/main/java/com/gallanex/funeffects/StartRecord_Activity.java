package com.gallanex.funeffects;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.gallanex.funeffects.adv.AdHelper;
import com.gallanex.funeffects.adv.actividad.ActividadDialogStars;
import com.gallanex.funeffects.adv.clases.ClaseAnuncios;

/**
 * Screen before recording. It shows the record button and decides whether to show an interstitial
 * or the rating dialog.
 */
public class StartRecord_Activity extends ClaseAnuncios {

	ImageView recordButton;
	SharedPreferences prefs;
	private LinearLayout bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.startrecord);

		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		recordButton = (ImageView) findViewById(R.id.iv_record);
		loadBanner(bannerLayout);

		// isMainVisible alternates. When it is true, the interstitial is shown and the flag is
		// cleared. Otherwise the flag is only set. Back navigation clears it first, so arriving
		// that way skips the ad.
		if (Principal_Activity.isMainVisible) {
			showInterstitial(StartRecord_Activity.this);
			Principal_Activity.isMainVisible = false;
		} else {
			Principal_Activity.isMainVisible = true;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Metodo publico para el boton record. Si es la primera vez (segun el
	 * sharedpreferences) y esta activado el dialogo de valoracion, se marca
	 * como ya visto y se abre el dialogo. En caso contrario se pone la imagen
	 * de pulsado y se pasa a la actividad de grabacion.
	 * 
	 * @param v
	 */
	public void doRecord(final View v) {

		// "primeraV" defaults to true, so the first tap opens the rating dialog instead of
		// recording. The flag is written with commit before the dialog opens, so this happens at
		// most once.
		if (prefs.getBoolean("primeraV", true) && AdHelper.showRateDialog) {
			prefs.edit().putBoolean("primeraV", false).commit();
			openStarsDialog();
		} else {
			recordButton.setImageResource(R.drawable.micro_select_icon_on);
			// The 300 ms delay lets the pressed microphone icon show before switching screens.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(StartRecord_Activity.this,
							Record_Activity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}, 300);
		}
	}

	/**
	 * Metodo que lanza el activity con las stars rating.
	 */
	public void openStarsDialog() {
		Intent intent = new Intent(StartRecord_Activity.this,
				ActividadDialogStars.class);
		startActivity(intent);
	}

	/**
	 * Metodo que gestiona el boton atras, devolviendo a la pantalla anterior,
	 * finaliza la actividad actual
	 */
	@Override
	public void onBackPressed() {
		// The flag is cleared before leaving so the next screen's onCreate takes its
		// non-interstitial branch.
		Principal_Activity.isMainVisible = false;
		Intent intent = new Intent(this, Principal_Activity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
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
}
