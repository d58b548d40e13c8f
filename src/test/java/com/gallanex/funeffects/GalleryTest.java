/*
 * Drives the gallery screen over sounds saved the way the options screen saves them: one sound is
 * listed, played, stopped, shared, set as ringtone and deleted, and a second test checks that an
 * unreadable file is not played and that leaving the screen ends playback. MediaStoreProvider is
 * registered under the media store authority so the ringtone step's inserts and queries reach it.
 * ShadowMediaPlayer media info and exceptions decide, path by path, whether a file plays.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanex.funeffects.utils.RecordingDbHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The phone's media store, as far as a ringtone needs it: it keeps each file once. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row i answers to id i + 1; nothing is ever removed, so ids stay fixed.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A path already stored makes insert return null instead of adding a second row.
            if (query(uri, null, null, new String[] {values.getAsString("_data")}, null).getCount() > 0) {
                return null;
            }
            rows.add(values);
            // Ids count from 1, so the first row inserted gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // The id at the end of the URI, less one, is the list index of the row.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString("mime_type");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor found = new MatrixCursor(new String[] {"_id"});
            for (int i = 0; i < rows.size(); i++) {
                // Only the first selection argument is matched, against _data; projection,
                // selection and order play no part.
                if (rows.get(i).getAsString("_data").equals(args[0])) {
                    found.addRow(new Object[] {i + 1});
                }
            }
            return found;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** Saved as the options screen saves a rendered sound. */
    private static Opciones_Activity save(String label, String dateTime) throws IOException {
        new File("/sdcard/VoiceChanger/").mkdir();
        // A three-byte file where the save picks up the changed sound; its size of 3 shows up
        // again in the ringtone row.
        Files.write(Paths.get("/sdcard/Modificado.wav"), new byte[] {1, 2, 3});
        Intent chosen = new Intent().putExtra("seleccion", 3).putExtra("horafecha", dateTime)
                .putExtra("duracion", 2).putExtra("cadena", label);
        Opciones_Activity options = Robolectric.buildActivity(Opciones_Activity.class, chosen).setup().get();
        options.saveRecording();
        // Reset to false after each save, before the next screen is built.
        Principal_Activity.isMainVisible = false;
        return options;
    }

    @Test
    public void listsASavedSoundThenSharesRingsAndDeletesIt() throws Exception {
        Opciones_Activity options = save("CAVE1", "10:00 17/12/2026");
        File saved = new File("/", options.path);
        assertTrue(saved.exists());

        Galeria_Activity gallery = Robolectric.buildActivity(Galeria_Activity.class).setup().get();
        ListView list = gallery.findViewById(R.id.listin);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(options.path, ((TextView) row.findViewById(R.id.ruta)).getText().toString());

        // 2000 ms long with no preparation delay, so a player on this path can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(options.path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row.findViewById(R.id.iv_play).performClick();
        assertTrue(gallery.mediaPlayer.isPlaying());
        row.findViewById(R.id.iv_play).performClick();
        // The second tap on play stops and releases the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gallery.mediaPlayer).getState());

        // The options panel starts hidden and shows only after the row's options button is tapped.
        assertEquals(View.GONE, gallery.optionsLayout.getVisibility());
        row.findViewById(R.id.iv_options).performClick();
        assertEquals(View.VISIBLE, gallery.optionsLayout.getVisibility());

        gallery.doShare(null);
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(options.path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Registered only now, so the ringtone calls below are the first to reach it.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        gallery.doRing(null);
        assertEquals(saved.getAbsolutePath(), media.rows.get(0).getAsString("_data"));
        // _size is the 3 bytes written by save.
        assertEquals(3, (long) media.rows.get(0).getAsLong("_size"));
        assertTrue(media.rows.get(0).getAsBoolean("is_ringtone"));
        gallery.doRing(null);
        String ringtone = Settings.System.getString(gallery.getContentResolver(), Settings.System.RINGTONE);
        // The second doRing meets the stored path, and the ringtone setting still points at id 1.
        assertEquals(1, ContentUris.parseId(Uri.parse(ringtone)));

        // Deleting removes the file and its database row, then starts the gallery screen again.
        gallery.doDelete(null);
        assertFalse(saved.exists());
        SQLiteDatabase db = new RecordingDbHelper(gallery, "bbdd", null, 1).getReadableDatabase();
        Cursor rows = db.rawQuery("select ruta from grabaciones", null);
        assertEquals(0, rows.getCount());
        rows.close();
        db.close();
        assertEquals(Galeria_Activity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreadableSoundIsNotPlayedAndLeavingEndsPlayback() throws Exception {
        String unreadable = save("BEE1", "10:00 17/12/2026").path;
        // Saved second, this sound is row 0 of the list and the first one is row 1.
        String readable = save("KID1", "11:00 17/12/2026").path;
        // As on a phone, a player that is not prepared refuses to prepare or start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        // Setting the data source for this path throws IOException("removed").
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new IOException("removed"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(readable), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<Galeria_Activity> screen = Robolectric.buildActivity(Galeria_Activity.class).setup();
        ListView list = screen.get().findViewById(R.id.listin);

        list.getChildAt(1).findViewById(R.id.iv_play).performClick();
        // The failed preparation leaves playing false.
        assertFalse(screen.get().playing);
        list.getChildAt(0).findViewById(R.id.iv_play).performClick();
        assertTrue(screen.get().mediaPlayer.isPlaying());
        // Pausing, stopping and destroying the screen must release the player, which ends in END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.get().mediaPlayer).getState());
    }
}
