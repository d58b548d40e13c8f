package com.gallanex.funeffects;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.gallanex.funeffects.adv.clases.ClaseAnuncios;
import com.gallanex.funeffects.utils.AudioRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Recording screen. Recording to a fixed temporary file starts as soon as the screen opens. One
 * button then stops the recording, and after that it toggles play and pause. The activity is its
 * own completion listener.
 */
public class Record_Activity extends ClaseAnuncios implements MediaPlayer.OnCompletionListener {

	String filePath;
	// Se establecen los iconos
	ImageView playButton, recordButton, prevButton;
	/**
	 * isRecording stays true from onCreate until the first stopRecording. firstPlay limits the
	 * interstitial to the first playback on this screen.
	 */
	boolean isPlaying, isRecording, firstPlay;
	private AudioRecorder recorder = null;
	MediaPlayer player;
	int duration, position;
	LinearLayout controlsLayout;
	LinearLayout bannerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.recording);

		filePath = "/mnt/sdcard/Temp.wav";
		// Se enlaza con los objetos layout
		playButton = (ImageView) findViewById(R.id.playstop);
		recordButton = (ImageView) findViewById(R.id.imagerecord);
		prevButton = (ImageView) findViewById(R.id.iv_prev);
		controlsLayout = (LinearLayout) findViewById(R.id.l_but);
		bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
		loadBanner(bannerLayout);

		prevButton.setVisibility(View.GONE);
		controlsLayout.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);

		isRecording = true;
		isPlaying = false;
		firstPlay = true;
		position = 0;
		startRecording();
	}

	/**
	 * Metodo que crea un "nuevo grabador" para el fichero temporal. Si el
	 * fichero ya existe se borra. En el modelo S5830i el grabador se crea con
	 * el parametro a true, en el resto a false. Se establece la ruta del
	 * fichero, se prepara y seguidamente se empieza a grabar.
	 */
	private void startRecording() {
		isRecording = true;
		File file = new File(filePath);
		// Any earlier take at this path is removed before the recorder is pointed at it.
		if (file.exists())
			file.delete();
		// This is a substring match, so any Build.DEVICE containing "S5830i" gets true passed to
		// getInstance.
		if (Build.DEVICE.contains("S5830i")) {
			recorder = AudioRecorder.getInstance(true);
		} else {
			recorder = AudioRecorder.getInstance(false);
		}
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
	}

	/**
	 * Se para la grabacion si el grabador no esta ya parado y seguidamente se
	 * libera el grabador.
	 */
	private void stopRecording() {
		// stop is skipped when the recorder already reports STOPPED, so this can run after
		// doRecord has stopped recording. release runs every time.
		if (recorder.getState() != AudioRecorder.RecorderState.STOPPED)
			recorder.stop();
		recorder.release();
		isRecording = false;
	}

	/**
	 * Metodo que gestiona el boton atras, devolviendo a la pantalla anterior,
	 * finaliza la actividad actual, para paralizar en segundo plano si estaba
	 * grabando, se hace una llamada a stopRecording.
	 */
	@Override
	public void onBackPressed() {
		// Clearing the flag makes StartRecord_Activity skip its interstitial on this return and
		// set the flag again for the next arrival.
		Principal_Activity.isMainVisible = false;
		stopRecording();
		Intent intent = new Intent(this, StartRecord_Activity.class);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRecording)
			stopRecording();
		if (player != null)
			player.release();
	}

	/**
	 * Metodo que gestiona el boton guardar. Se para la reproduccion si estaba
	 * activa y el grabador, se obtiene la duracion del fichero temporal grabado
	 * y se pasa a otra activity la ruta del fichero y la duracion.
	 * 
	 * @param v
	 */
	public void doSave(View v) {
		if (isPlaying) { // si estaba en play,se pasa a parada
			pausePlayback();
		}
		stopRecording(); // se para el recorder

		if (player != null)
			player.release();
		player = new MediaPlayer();
		// captura cuando el audio se pare ha reproducir
		player.setOnCompletionListener(this);

		boolean prepared = true;
		try {
			// This is the same literal path as filePath.
			player.setDataSource("/mnt/sdcard/Temp.wav");
		} catch (IOException e) {
		}
		try {
			player.prepare();
		} catch (IOException | IllegalStateException e) {
			prepared = false;
		}
		// getDuration is in milliseconds, and the integer division truncates to whole seconds. For
		// example, 4999 ms becomes 4. A take that cannot be read has no duration, and the voices
		// screen takes -1 as that.
		duration = prepared ? player.getDuration() / 1000 : -1;
		player.release();
		Intent intent = new Intent(this, Voces_Activity.class);
		intent.putExtra("ruta", "/mnt/sdcard/Temp.wav");
		intent.putExtra("duracion", duration);

		startActivity(intent);
		finish();
	}

	/**
	 * En este metodo gestionamos el boton cancel, para que al cancelar se
	 * cancele la grabacion. se utiliza un handler para ejecutar primero la
	 * animacion y seguidamente finalizar.
	 * 
	 * @param v
	 */
	public void doCancel(View v) {

		// The 300 ms delay lets the button press show before playback and recording are stopped
		// and the screen is left.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isPlaying) { // si estaba en play,se pasa a parada
					pausePlayback();
				}
				stopRecording(); // se para el recorder
				Intent intent = new Intent(Record_Activity.this,
						StartRecord_Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		}, 300);

	}

	/**
	 * Metodo para capturar cuando el audio se ha completado y se puede realizar
	 * determinadas acciones.
	 * 
	 * @param mp
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// While still recording the icon is left as is. Only after recording has stopped does
		// completion bring back the resting play icon.
		if (!isRecording)
			playButton.setImageResource(R.drawable.play_reposo);
		isPlaying = false;
		position = 0;
	}

	/**
	 * Se gestiona el boton grabar. Primero se pone la imagen de pulsado del
	 * boton segun el estado. Seguidamente, con un Handler para que se vea la
	 * presion de los botones: si se estaba grabando se para el recorder y se
	 * muestran los controles; si se estaba reproduciendo se pausa; si no se
	 * empieza a reproducir.
	 * 
	 * @param v
	 */
	public void doRecord(View v) {
		// Only the pressed icon for the current state is set here. The actual action runs 300 ms
		// later in the Handler.
		if (!isRecording) {
			if (isPlaying)
				playButton.setImageResource(R.drawable.pause_icon_on);
			else
				playButton.setImageResource(R.drawable.play_pulsado);
		} else {
			playButton.setImageResource(R.drawable.pause_icon_on);

		}
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// The first tap always ends the recording and swaps the record button for the
				// playback controls. Later taps toggle playback.
				if (isRecording) {
					stopRecording();
					playButton.setImageResource(R.drawable.play_reposo);
					prevButton.setVisibility(View.VISIBLE);
					controlsLayout.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.GONE);
				} else {
					if (isPlaying) {
						pausePlayback();
					} else
						startPlayback(filePath);
				}
			}
		}, 300);
	}

	/**
	 * Pausa el player, pasa el parametro isPlaying a false y se pone la imagen
	 * de play.
	 */
	public void pausePlayback() {
		player.pause();
		position = player.getCurrentPosition();
		isPlaying = false;
		playButton.setImageResource(R.drawable.play_reposo);
	}

	/**
	 * La primera vez que se reproduce se muestra un anuncio. Se establece
	 * isPlaying a true, se pone la imagen de pausa y se crea el player con la
	 * ruta del fichero a reproducir. Se establece el .setDataSource con esa
	 * ruta, se realiza el prepare y seguidamente se empieza a reproducir.
	 * 
	 * @param rutaf
	 */
	public void startPlayback(String rutaf) {

		// The interstitial is shown once, on the first playback only.
		if (firstPlay) {
			showInterstitial(Record_Activity.this);
			firstPlay = false;
		}
		isPlaying = true;
		playButton.setImageResource(R.drawable.pause_icon);

		// A new player is built on every call, after the one before it is released. Playing after a
		// pause goes on from where the pause left it.
		if (player != null)
			player.release();
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(rutaf);

		} catch (IOException e) {
		}

		try {
			player.prepare();
		} catch (IOException | IllegalStateException e) {
			// A source that failed to load leaves the player unprepared, so prepare throws.
			player.release();
			isPlaying = false;
			playButton.setImageResource(R.drawable.play_reposo);
			return;
		}

		player.seekTo(position);
		player.start();
	}

}
