package com.gallanex.funeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanex.funeffects.utils.RecordingDbHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The phone's media store, as far as a ringtone needs it: it keeps what is inserted. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString("mime_type");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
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

    @Test
    public void listsASavedSoundThenSharesRingsAndDeletesIt() throws Exception {
        // Saved as the options screen saves a rendered sound.
        new File("/sdcard/VoiceChanger/").mkdir();
        Files.write(Paths.get("/sdcard/Modificado.wav"), new byte[] {1, 2, 3});
        Intent chosen = new Intent().putExtra("seleccion", 3).putExtra("horafecha", "10:00 17/12/2026")
                .putExtra("duracion", 2).putExtra("cadena", "CAVE1");
        Opciones_Activity options = Robolectric.buildActivity(Opciones_Activity.class, chosen).setup().get();
        options.saveRecording();
        File saved = new File("/", options.path);
        assertTrue(saved.exists());

        Principal_Activity.isMainVisible = false;
        Galeria_Activity gallery = Robolectric.buildActivity(Galeria_Activity.class).setup().get();
        ListView list = gallery.findViewById(R.id.listin);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals(options.path, ((TextView) row.findViewById(R.id.ruta)).getText().toString());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(options.path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row.findViewById(R.id.iv_play).performClick();
        assertTrue(gallery.mediaPlayer.isPlaying());
        row.findViewById(R.id.iv_play).performClick();
        assertFalse(gallery.mediaPlayer.isPlaying());

        assertEquals(View.GONE, gallery.optionsLayout.getVisibility());
        row.findViewById(R.id.iv_options).performClick();
        assertEquals(View.VISIBLE, gallery.optionsLayout.getVisibility());

        gallery.doShare(null);
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(options.path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        gallery.doRing(null);
        assertEquals(saved.getAbsolutePath(), media.rows.get(0).getAsString("_data"));
        assertTrue(media.rows.get(0).getAsBoolean("is_ringtone"));
        String ringtone = Settings.System.getString(gallery.getContentResolver(), Settings.System.RINGTONE);
        assertEquals(1, ContentUris.parseId(Uri.parse(ringtone)));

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
}
