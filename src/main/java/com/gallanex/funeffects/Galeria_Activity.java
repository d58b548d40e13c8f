/*
 * Lists saved recordings from the grabaciones table, newest first. The user can play one row at a
 * time, and can share, delete or set as ringtone the row picked with its options button.
 * loadRecordings fills the recordings vector once in onCreate, and the adapter reports play and
 * options presses back through the listener methods. The playing flag, mediaPlayer and playIcon
 * hold the single current playback, which togglePlayback, onCompletion and doDelete share.
 * selectedView holds the row whose path the options actions read. After a delete the activity
 * restarts itself so the list is reloaded.
 */
package com.gallanex.funeffects;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.gallanex.funeffects.adv.clases.ClaseAnuncios;
import com.gallanex.funeffects.utils.Recording;
import com.gallanex.funeffects.utils.RecordingDbHelper;
import com.gallanex.funeffects.utils.RecordingListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class Galeria_Activity extends ClaseAnuncios implements MediaPlayer.OnCompletionListener, RecordingListAdapter.RecordingActionListener {
    RecordingListAdapter adapter;
    RecordingDbHelper dbHelper;
    /**
     * True from a successful start until a stop, a completion or a failed prepare; togglePlayback
     * uses it to choose between starting and stopping.
     */
    boolean playing = false;
    ImageView playIcon;
    ListView listView;
    LinearLayout optionsLayout;
    Vector<Recording> recordings;
    String recordingPath;
    /**
     * Set only by onOptionsListener. doShare, doDelete and doRing read the R.id.ruta text from it,
     * so they depend on an options press having happened first.
     */
    View selectedView;
    MediaPlayer mediaPlayer;
    private LinearLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.listaelementos);
        bannerLayout = (LinearLayout) findViewById(R.id.hueco_banner);
        showBanner(bannerLayout);
        // The shared flag alternates across screen entries. Coming from the main screen, whose
        // onCreate sets it true, this shows an interstitial and clears the flag. Entering with it
        // false shows none and sets it back to true, so two such screens opened in a row show one
        // ad.
        if (Principal_Activity.isMainVisible) {
            showInterstitial(this);
            Principal_Activity.isMainVisible = false;
        } else {
            Principal_Activity.isMainVisible = true;
        }

        // Same database name and version that Opciones_Activity uses when it inserts the rows
        // listed here.
        this.dbHelper = new RecordingDbHelper(this, "bbdd", null, 1);
        this.recordings = new Vector<>();
        this.optionsLayout = (LinearLayout) findViewById(R.id.l_emer);
        this.listView = (ListView) findViewById(R.id.listin);
        // Must run before the adapter is built, because the adapter receives the vector already
        // filled.
        loadRecordings();
        this.adapter = new RecordingListAdapter(this, this.recordings);
        this.adapter.setListener(this);
        this.listView.setAdapter(this.adapter);
        // The panel appears only after a row's options button sets selectedView.
        this.optionsLayout.setVisibility(View.GONE);
    }

    public void doShare(View v) {
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("audio/*");
        share.putExtra("android.intent.extra.SUBJECT", "Grabacion de audio ");
        // The path comes from the selected row's R.id.ruta text and is also kept in recordingPath;
        // the file is offered as a file Uri through a chooser.
        this.recordingPath = ((TextView) this.selectedView.findViewById(R.id.ruta)).getText().toString();
        share.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.recordingPath)));
        startActivity(Intent.createChooser(share, "Compartir"));
    }

    public void doDelete(View v) {
        this.dbHelper = new RecordingDbHelper(this, "bbdd", null, 1);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        TextView tvPath = (TextView) this.selectedView.findViewById(R.id.ruta);
        // The stop branch of togglePlayback ignores its row argument and acts on the current
        // player and icon, so whatever is playing stops before its file may be removed.
        if (this.playing) {
            togglePlayback(this.selectedView);
        }
        // The row is matched by its path. The toast appears only if the file on disk was removed
        // as well.
        db.delete("grabaciones", "ruta = ?", new String[]{tvPath.getText().toString()});
        db.close();
        if (new File(tvPath.getText().toString()).delete()) {
            Toast.makeText(this, "Removed sound", Toast.LENGTH_LONG).show();
        }
        // Restarting rebuilds the vector and adapter from the table rather than editing the list
        // in place.
        startActivity(new Intent(this, Galeria_Activity.class));
        finish();
    }

    public void doRing(View v) {
        this.recordingPath = ((TextView) this.selectedView.findViewById(R.id.ruta)).getText().toString();
        File file = new File(this.recordingPath);
        ContentValues values = new ContentValues();
        // Raw MediaStore column names; the entry points at the existing file, and its size is read
        // from disk.
        values.put("_data", file.getAbsolutePath());
        values.put("title", "VoiceChangerSound");
        values.put("_size", file.length());
        values.put("mime_type", "audio/wav");
        values.put("artist", "VoiceChanger");
        values.put("is_ringtone", true);
        values.put("is_notification", false);
        values.put("is_alarm", false);
        values.put("is_music", false);
        Uri media = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Uri newUri = getContentResolver().insert(media, values);
        // The media store holds a file once, so a second time the insert fails and the row that is
        // already there becomes the ringtone.
        if (newUri == null) {
            Cursor row = getContentResolver().query(media, new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null);
            if (row != null) {
                if (row.moveToFirst()) {
                    newUri = ContentUris.withAppendedId(media, row.getLong(0));
                }
                row.close();
            }
        }
        if (newUri == null) {
            Toast.makeText(this, "Ringtone not set", Toast.LENGTH_LONG).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(this, "Ringtone correctly set", Toast.LENGTH_LONG).show();
    }

    private void loadRecordings() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Column order matches the Recording constructor: path, selection, date-time, duration.
        Cursor cursor = db.rawQuery("select ruta,seleccion,fechahora,duracion from grabaciones order by fechahora desc", null);
        // moveToFirst returns false on an empty table, so nothing is added and the list shows no
        // rows.
        if (cursor.moveToFirst()) {
            do {
                Recording r = new Recording(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3));
                this.recordings.add(r);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    private void togglePlayback(View row) {
        if (!this.playing) {
            this.playing = true;
            TextView tvPath = (TextView) row.findViewById(R.id.ruta);
            this.playIcon = (ImageView) row.findViewById(R.id.iv_play);
            this.recordingPath = tvPath.getText().toString();
            // A new player is made for each start. The stop branch below, onCompletion or the
            // prepare failure path releases it.
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(this);
            try {
                this.mediaPlayer.setDataSource(this.recordingPath);
            } catch (IOException e) {
            }
            try {
                this.mediaPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                // A source that failed to load leaves the player unprepared, so prepare throws.
                this.mediaPlayer.release();
                this.playing = false;
                return;
            }
            // The pause icon goes on the row passed in, and that icon is kept in playIcon so the
            // stop branch and onCompletion reset the same one.
            this.playIcon.setImageResource(R.drawable.pause);
            this.mediaPlayer.start();
            return;
        }
        this.playing = false;
        this.playIcon.setImageResource(R.drawable.play_icon);
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
    }

    /**
     * Runs when a file plays to its end and resets the same state as a manual stop, without
     * calling stop.
     */
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        this.playing = false;
        this.playIcon.setImageResource(R.drawable.play_icon);
    }

    @Override
    public void onBackPressed() {
        Principal_Activity.isMainVisible = false;
        // Back first closes the options panel and only leaves on a second press.
        if (this.optionsLayout.getVisibility() == View.VISIBLE) {
            this.optionsLayout.setVisibility(View.GONE);
            return;
        }
        startActivity(new Intent(this, Principal_Activity.class));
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
        // Releases the last player created, if playback was ever started.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    public void onPlayListener(View v) {
        // v is the play button inside a row; getPositionForView maps it to that row's adapter
        // position.
        togglePlayback(getViewAtPosition(this.listView.getPositionForView(v), this.listView));
    }

    public void onOptionsListener(View v) {
        // Shows the action panel and remembers the row whose path the share, delete and ringtone
        // actions will use.
        int position = this.listView.getPositionForView(v);
        this.optionsLayout.setVisibility(View.VISIBLE);
        this.selectedView = getViewAtPosition(position, this.listView);
    }

    /**
     * Returns the live row view when the position is on screen, otherwise a newly built view from
     * the adapter. Example: with first visible 3 and 5 children, the last visible is 7. Position 5
     * maps to child 2, while position 9 gets a fresh view that is not one of the list's children.
     */
    public View getViewAtPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = (listView.getChildCount() + firstListItemPosition) - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        }
        return listView.getChildAt(pos - firstListItemPosition);
    }
}
