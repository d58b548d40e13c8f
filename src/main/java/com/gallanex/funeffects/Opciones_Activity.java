/*
 * Renders the chosen effect on a recording and saves the result; the recording's details arrive as
 * intent extras. doSave and doShare both go through startSave, which runs SaveTask. SaveTask shows
 * a modal progress dialog, waits two seconds off the UI thread, then runs runEffectPlayback on the
 * UI thread and finally saveRecording. saveRecording moves sdcard/Modificado.wav to a per-visit
 * file name, stores its row in grabaciones and sets saved, which blocks later saves.
 * shareAfterSave makes it open the share chooser afterwards.
 */
package com.gallanex.funeffects;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.gallanex.funeffects.adv.clases.ClaseAnuncios;
import com.gallanex.funeffects.utils.Effects;
import com.gallanex.funeffects.utils.RecordingDbHelper;

import java.io.File;

public class Opciones_Activity extends ClaseAnuncios {
    RecordingDbHelper dbHelper;
    Effects effects;
    int effect;
    /**
     * Taken once in onCreate and used in the saved file name, so each visit to this screen saves
     * under its own name.
     */
    long startTime;
    String path;
    int selection;
    int duration;
    String dateTime;
    String audioLabel;
    ProgressDialog progressDialog;
    boolean saved = false;
    int counter = 0;
    boolean shareAfterSave = false;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.options);
        bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
        showBanner(bannerLayout);
        if (Principal_Activity.isMainVisible) {
            showInterstitial(this);
            Principal_Activity.isMainVisible = false;
        } else {
            Principal_Activity.isMainVisible = true;
        }
        // Missing extras give -1 for duration and selection, null for the strings and 13 for the
        // effect.
        this.path = getIntent().getStringExtra("ruta");
        this.duration = getIntent().getIntExtra("duracion", -1);
        this.selection = getIntent().getIntExtra("seleccion", -1);
        this.dateTime = getIntent().getStringExtra("horafecha");
        this.dbHelper = new RecordingDbHelper(this, "bbdd", null, 1);
        this.audioLabel = getIntent().getStringExtra("cadena");
        this.effect = getIntent().getIntExtra("efect", 13);
        this.startTime = System.currentTimeMillis();
        this.effects = new Effects();
    }

    @Override
    public void onBackPressed() {
        // Clearing the shared flag means the next of the ad-showing screens opened skips its
        // interstitial.
        Principal_Activity.isMainVisible = false;
        finish();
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

    private void runEffectPlayback() {
        // Called from onProgressUpdate, which already runs on the UI thread, so runOnUiThread runs
        // this body at once. The loop below holds the thread until playback ends, and SaveTask's
        // onPostExecute is delivered only after that.
        runOnUiThread(new Runnable() {
            public void run() {
                Opciones_Activity.this.effects.cInitSave();
                // For effect codes 0, 10, 11, 12 and 13, playback starts before the effect is
                // applied; for every other code the effect is applied first.
                if (Opciones_Activity.this.effect == 0 || Opciones_Activity.this.effect == 10 || Opciones_Activity.this.effect == 11 || Opciones_Activity.this.effect == 12 || Opciones_Activity.this.effect == 13) {
                    Opciones_Activity.this.effects.cPlaySave();
                    Opciones_Activity.this.effects.applyEffect(Opciones_Activity.this.effect);
                } else {
                    Opciones_Activity.this.effects.applyEffect(Opciones_Activity.this.effect);
                    Opciones_Activity.this.effects.cPlaySave();
                }
                while (Opciones_Activity.this.effects.cIsPlayingSave()) {
                }
                Opciones_Activity.this.effects.cEndSave();
            }
        });
    }

    public void doExit(View v) {
        // Finishing keeps this screen out of the back stack.
        startActivity(new Intent(this, Principal_Activity.class));
        finish();
    }

    public void doOther(View v) {
        startActivity(new Intent(this, StartRecord_Activity.class));
        finish();
    }

    public void doSave(View v) {
        if (!this.saved) {
            startSave();
        } else {
            Toast.makeText(this, "Sound already saved", Toast.LENGTH_SHORT).show();
        }
    }

    public void startSave() {
        // saved becomes true only after a successful move, so a failed save can be started again.
        if (!this.saved) {
            new SaveTask().execute();
        }
    }

    public void saveRecording() {
        if (!this.saved) {
            // Example: audioLabel "x" and startTime 123456 give
            // sdcard/VoiceChanger/audiox123456.wav.
            String finalPath = "sdcard/VoiceChanger/audio" + this.audioLabel + this.startTime + ".wav";
            // Nothing is recorded or shared when the rendered sound cannot be moved there.
            if (!new File("sdcard/Modificado.wav").renameTo(new File(finalPath))) {
                Toast.makeText(this, "Sound not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            this.path = finalPath;
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // dateTime is stored as its string value, in the same columns Galeria_Activity reads
            // back.
            db.execSQL("Insert into grabaciones(ruta,seleccion,fechahora,duracion) values (?,?,?,?)", new Object[]{this.path, this.selection, String.valueOf(this.dateTime), this.duration});
            Toast.makeText(this, "Sound saved", Toast.LENGTH_SHORT).show();
            this.saved = true;
            db.close();
            this.dbHelper.close();
        }
        // Unless the move failed, sharing runs whether or not this call did the saving, and it uses
        // the final path.
        if (this.shareAfterSave) {
            Intent share = new Intent("android.intent.action.SEND");
            share.setType("audio/*");
            share.putExtra("android.intent.extra.SUBJECT", "Audio");
            share.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.path)));
            startActivity(Intent.createChooser(share, "Share"));
        }
    }

    public void doShare(View v) {
        // Before a save, sharing is deferred: the flag makes saveRecording open the chooser once
        // the file has its final path.
        if (!this.saved) {
            this.shareAfterSave = true;
            startSave();
            return;
        }
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("audio/*");
        share.putExtra("android.intent.extra.SUBJECT", "Audio");
        share.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.path)));
        startActivity(Intent.createChooser(share, "Share"));
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked while the effect is rendered and saved.
            Opciones_Activity.this.progressDialog = new ProgressDialog(Opciones_Activity.this);
            Opciones_Activity.this.progressDialog.setMessage("Creating Audio...");
            Opciones_Activity.this.progressDialog.setIndeterminate(false);
            Opciones_Activity.this.progressDialog.setCancelable(false);
            Opciones_Activity.this.progressDialog.show();
        }

        protected Void doInBackground(Void... arg0) {
            // Two one-second sleeps give a fixed two-second wait; an interrupt only cuts one sleep
            // short.
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // publishProgress hands the work to onProgressUpdate on the UI thread, where the
            // effect is run.
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Opciones_Activity.this.runEffectPlayback();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Opciones_Activity.this.progressDialog.dismiss();
            Opciones_Activity.this.progressDialog.cancel();
            Opciones_Activity.this.saveRecording();
        }
    }
}
