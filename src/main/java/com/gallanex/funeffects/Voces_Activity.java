package com.gallanex.funeffects;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.appevents.AppEventsLogger;
import com.gallanex.funeffects.adv.clases.ClaseAnuncios;
import com.gallanex.funeffects.utils.Effects;
import com.gallanex.funeffects.utils.VoiceItem;
import com.gallanex.funeffects.utils.VoiceListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * List of voices. Play previews an effect live through Effects. OK maps the row to an effect code
 * and opens Opciones_Activity.
 */
public class Voces_Activity extends ClaseAnuncios implements VoiceListAdapter.VoiceActionListener
{
	String path, outputName, dateText;
	/**
	 * lastPosition starts at -1, so the first tap is never treated as the same row.
	 */
	int effectCode, durationSec,lastPosition = -1,	 currentPosition;
	boolean pendingUpdate = false;
	Effects effects;
	ArrayList<VoiceItem> voices;
	Intent intent;
	ListView listView;
	View playingView;
	private LinearLayout bannerLayout;
	PlaybackTask playTask;

	int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.voices);

		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		loadBanner(bannerLayout);

		if (Principal_Activity.isMainVisible) {
			showInterstitial(Voces_Activity.this);
			Principal_Activity.isMainVisible = false;
		} else {
			Principal_Activity.isMainVisible = true;
		}

		// durationSec is -1 when the "duracion" extra is missing.
		path = getIntent().getStringExtra("ruta");durationSec = getIntent().getIntExtra("duracion", -1);
		effects = new Effects();
		new File("/sdcard/VoiceChanger/").mkdir();

		
		loadVoices();
		listView = (ListView) findViewById(R.id.lst_voices);

		VoiceListAdapter adapter = new VoiceListAdapter(this,
				voices);
		adapter.setListener(this);listView.setAdapter(adapter);


	}


	/**
	 * Metodo que inicia un arraylist con voces, la imagen y el titulo
	 */
	private void loadVoices() {
		// List order is the row index used by both switches in onPlayListener and onOkListener,
		// covering 18 rows (0 to 17). Reordering items changes which effect each row plays and
		// saves.
		voices = new ArrayList<VoiceItem>();voices.add(new VoiceItem(R.drawable.alien_icon,
				"Alien"));voices.add(new VoiceItem(R.drawable.bee_icon,
				"Bee"));
		voices.add(new VoiceItem(R.drawable.cave_icon, "Cave"));
		voices.add(new VoiceItem(R.drawable.church_icon,
				"Church"));
		voices.add(new VoiceItem(R.drawable.drunk_icon, "Drunk"));
		voices.add(new VoiceItem(R.drawable.fan_icon, "Fun"));
		voices.add(new VoiceItem(R.drawable.helium_icon,
				"Helio"));
		voices.add(new VoiceItem(R.drawable.hexafluoride_icon,
				"Hexafluoride"));voices.add(new VoiceItem(R.drawable.kid_icon,
				"Kid"));
		voices.add(new VoiceItem(R.drawable.monster_icon,
				"Monster"));
		voices.add(new VoiceItem(R.drawable.nimion_icon,
				"Nimion"));
		voices.add(new VoiceItem(R.drawable.onlyvocals_icon,
				"Only Vocals"));
		voices.add(new VoiceItem(R.drawable.radio_icon,
				"Radio"));
		voices.add(new VoiceItem(R.drawable.robot_icon,
				"Robot"));
		voices.add(new VoiceItem(R.drawable.scream_icon,
				"Scream"));
		voices.add(new VoiceItem(R.drawable.smorf_icon,
				"Smorf"));
		voices.add(new VoiceItem(R.drawable.underwater_icon,
				"Underwater"));
		voices.add(new VoiceItem(R.drawable.walkietalkie_icon,
				"Walkie Talkie"));
	}

	/**
	 * 
	 * Metodo llamado tras el boton "OK". Se prepara y envia la información del
	 * efecto seleccionado y del sonido mediante el intent.
	 */
	private void openOptions() {
		intent = new Intent(this, Opciones_Activity.class);
		updateDateText();
		intent.putExtra("ruta", path);
		intent.putExtra("seleccion", selectedIndex);
		intent.putExtra("efect", effectCode);
		intent.putExtra("horafecha", dateText);
		intent.putExtra("duracion", durationSec);
		/*
		 * El Modificado.wav es el nombre generico del fichero modificado
		 */
		path = "mnt/sdcard/Modificado.wav";
		outputName = randomString(5);
		intent.putExtra("cadena", outputName);
		startActivity(intent);
	}

	/**
	 * Metodo para generar un string aleatorio, para el fichero generado tras
	 * aplicarle el efecto al audio, se utiliza una semilla para generar los
	 * caracteres numericos y de letra.
	 * 
	 * @param n
	 *            el numero de caracteres que va tener la cadena aleatoria
	 * @return la cadena string generada de n caracteres.
	 */
	private String randomString(int n) {
		// nextInt(255) yields 0 to 254. Only the 36 values that are digits or A to Z are kept, so
		// the loop keeps drawing until n characters are accepted. Seeding with the current
		// millisecond means calls in the same millisecond return the same string.
		String cadenaAleatoria = "";
		long milis = new GregorianCalendar().getTimeInMillis();
		Random generador = new Random(milis);
		int i = 0;
		while (i < n) {

			char c = (char) generador.nextInt(255);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
				cadenaAleatoria += c;
				i++;
			}
		}
		return cadenaAleatoria;
	}


	/**
	 * Metodo para obtener la hora y fecha del archivo grabado
	 * 
	 */
	private void updateDateText() {
		// File.lastModified returns 0 for a missing file, which formats as the epoch in local
		// time.
		File file = new File(path);
		long fecha = file.lastModified();

		Date date = new Date(fecha);
		// The format is a 24-hour hour:minute followed by day/month/year.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
		dateText = sdf.format(date);
	}

	/**
	 * Tras cancelar la reproduccion, restaura el icono de play de la voz que
	 * sonaba y libera el efecto; si se habia pulsado otra voz, la reproduce.
	 */
	private void resetPlayIcon(int position) {
		// Posting through runOnUiThread keeps the view and list updates on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// PlaybackTask only ever passes 0, so the icon reset and effects.release always
				// run for it.
				if (position == 0) {
					((ImageView) playingView)
							.setImageResource(R.drawable.play_icon);
					voices.get(currentPosition).setPlayIcon(
							R.drawable.play_icon);

					// This looks for the playing row among the visible rows and rebinds it through
					// the adapter so it redraws from its VoiceItem.
					int first = listView.getFirstVisiblePosition();
					int last = listView.getLastVisiblePosition();
					for (int i = first; i <= last; ++i)
						if (playingView == listView.getItemAtPosition(i)) {
							View view = listView.getChildAt(i - first);
							listView.getAdapter().getView(i, view, listView);
							break;
						}
					effects.release();
				}
				// pendingUpdate means another row was tapped during playback. Its preview starts
				// here once the cancelled task has reset the old row. playingView already points
				// to the new row.
				if (pendingUpdate)
					onPlayListener(playingView);
				pendingUpdate = false;
			}
		});
	}


	
	
	@Override
	public void onPlayListener(View view) {
		// If the same track is playing or different track is playing
		currentPosition = listView.getPositionForView(view);
		// Cancel sound or thread if the same icon is clicked while playing
		if (lastPosition == currentPosition && effects.cIsPlayingSound())
			playTask.cancel(true);
		// Cancel sound or thread if a different icon is clicked while playing
		if (lastPosition != currentPosition && effects.cIsPlayingSound()) {
			playTask.cancel(true);
			

			// Change play icon of previous playing track to play icon (|>)
			((ImageView) playingView).setImageResource(R.drawable.play_icon);
			voices.get(lastPosition).setPlayIcon(R.drawable.play_icon);
			playingView = view;

			// Cause list to update position
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			for (int i = first; i <= last; ++i)
				if (playingView == listView.getItemAtPosition(i)) {
					View plview = listView.getChildAt(i - first);
					listView.getAdapter().getView(i, plview, listView);
					break;
				}

			pendingUpdate = true;

			// Short pause before the new track is started
			try {
				// The 50 ms sleep runs on the UI thread.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Skipped when a sound is still playing. In that case the preview starts later from
		// resetPlayIcon.
		if (!effects.cIsPlayingSound()) {
			effects.cBegin();
			// For these effects the sound is started before applying the effect
			if (currentPosition == 1 || currentPosition == 4
					|| currentPosition == 10 || currentPosition == 14)
				effects.cPlaySound();

			// Apply corresponding sound effect to track
			switch (currentPosition) {
			case 0:
				effects.applyHighPitchEcho();
				break;
			case 1:
				effects.applyChipmunkFrequency();
				break;
			case 2:
				effects.applyLongEcho();
				break;
			case 3:
				effects.applyCaveFilter();
				break;
			case 4:
				effects.applyFastFrequency();
				break;
			case 5:
				effects.applyTremoloDistortion();
				break;
			case 6:
				effects.applyDoublePitch();
				break;
			case 7:
				effects.applyLowPitch();
				break;
			case 8:
				effects.applyHighishPitch();
				break;
			case 9:
				effects.applyDeepPitch();
				break;
			case 10:
				effects.applyFrequencyShift();
				break;
			case 11:
				effects.applyHighPass();
				break;
			case 12:
				effects.applyBandDistortion();
				break;
			case 13:
				effects.applyFlangeTremolo();
				break;
			case 14:
				effects.applyReversePitch();
				break;
			case 15:
				effects.applyTremoloPitch();
				break;
			case 16:
				effects.applyBandPass();
				break;
			case 17:
				effects.applyTelephoneFilter();
				break;
			default:
				break;
			}

			// A fresh task is needed because an AsyncTask can be executed only once.
			playTask = new PlaybackTask();

			// Set pause icon for current track
			((ImageView) view).setImageResource(R.drawable.pause);
			voices.get(currentPosition).setPlayIcon(R.drawable.pause);

			// For the remaining effects the sound is started after applying it
			if (currentPosition != 1 && currentPosition != 4
					&& currentPosition != 10 && currentPosition != 14)
				effects.cPlaySound();
			playTask.execute();
		}
		// lastPosition and playingView are recorded on every path, including a cancel-only tap.
		lastPosition = currentPosition;
		playingView = view;
	}

	@Override
	public void onOkListener(View view) {
		selectedIndex = listView.getPositionForView(view);
		// The preview is released before opening the options screen.
		effects.release();
		// effectCode is not the row index but a fixed table, for example row 0 gives 5 and row 17
		// gives 18. Any other index keeps the previous effectCode.
		switch (selectedIndex) {
		case 0:
			effectCode = 5;
			break;
		case 1:
			effectCode = 13;
			break;
		case 2:
			effectCode = 3;
			break;
		case 3:
			effectCode = 15;
			break;
		case 4:
			effectCode = 10;
			break;
		case 5:
			effectCode = 16;
			break;
		case 6:
			effectCode = 1;
			break;
		case 7:
			effectCode = 2;
			break;
		case 8:
			effectCode = 14;
			break;
		case 9:
			effectCode = 6;
			break;
		case 10:
			effectCode = 11;
			break;
		case 11:
			effectCode = 9;
			break;
		case 12:
			effectCode = 8;
			break;
		case 13:
			effectCode = 4;
			break;
		case 14:
			effectCode = 12;
			break;
		case 15:
			effectCode = 7;
			break;
		case 16:
			effectCode = 17;
			break;
		case 17:
			effectCode = 18;
			break;
		default:
			break;
		}
		openOptions();
	}
	
	
	@Override
	public void onBackPressed() {
		Principal_Activity.isMainVisible = false;
		// A preview that still plays is cancelled, and the cancel releases the effects.
		if (playTask != null)
			playTask.cancel(true);
		Intent intent2 = new Intent(this, StartRecord_Activity.class);
		startActivity(intent2);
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
	
	private class PlaybackTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// This busy-waits until the task is cancelled or Effects reports the sound has
			// stopped.
			while (true) {
				if (isCancelled())
					break;
				if (!effects.cIsPlayingSound())
					break;
			}
			// The task cancels itself even on natural completion, so onCancelled runs instead of
			// onPostExecute and the icon is always reset.
			cancel(true);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			resetPlayIcon(0);
		}
	}
}
