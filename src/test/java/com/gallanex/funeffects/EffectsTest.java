/*
 * Runs the voice-effect screens on a WAV file built in memory: Voces_Activity previews an effect
 * and passes the choice on, and Opciones_Activity saves the changed sound, records it in the
 * database and shares it. Before each test a half-second tone is written to RecordTest.TEMP, the
 * app folder is made and isMainVisible is reset. idleUntil lets background threads and main-looper
 * messages take turns until a condition holds or the time runs out.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallanex.funeffects.utils.RecordingDbHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * 22050 samples at 44100 Hz is half a second.
     */
    static final int SAMPLES = 22050;

    /** Half a second of a 440 Hz tone where the recorder leaves it. */
    @Before
    public void recordTone() throws IOException {
        // 44 header bytes plus 2 bytes per 16-bit sample: 44 + 44100 = 44144 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The same little-endian layout AudioRecorder writes: RIFF size 36 + 44100, fmt size 16,
        // PCM, mono, 44100 Hz, 88200 bytes per second, block align 2, 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + SAMPLES * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(SAMPLES * 2);
        for (int i = 0; i < SAMPLES; i++) {
            // Amplitude 12000 stays under the 16-bit limit of 32767; sample i is the sine at time
            // i / 44100 seconds.
            wav.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
        }
        Files.write(Paths.get(RecordTest.TEMP), wav.array());
        new File("/sdcard/VoiceChanger/").mkdir();
        Principal_Activity.isMainVisible = false;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms, about six seconds: the real sleep lets other threads run,
        // and idleFor advances the main looper's clock and runs what falls due.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static int drawable(View view, int id) {
        // Gives the resource id the image's drawable was created from, so play and pause icons
        // compare by id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewsAVoiceAndOpensItsOptions() throws Exception {
        Intent recorded = new Intent().putExtra("ruta", RecordTest.TEMP).putExtra("duracion", 1);
        Voces_Activity voices = Robolectric.buildActivity(Voces_Activity.class, recorded).setup().get();
        // The second row, whose options later carry effect 13 and selection 1.
        View bee = ((ListView) voices.findViewById(R.id.lst_voices)).getChildAt(1);

        bee.findViewById(R.id.iv_play).performClick();
        assertTrue(voices.effects.cIsPlayingSound());
        assertEquals(R.drawable.pause, drawable(bee, R.id.iv_play));
        // Waits for the icon to return to play_icon; the next assertion fails if it never did
        // within the wait.
        idleUntil(() -> drawable(bee, R.id.iv_play) == R.drawable.play_icon);
        assertEquals(R.drawable.play_icon, drawable(bee, R.id.iv_play));

        bee.findViewById(R.id.iv_ok).performClick();
        Intent options = shadowOf(voices).getNextStartedActivity();
        assertEquals(Opciones_Activity.class.getName(), options.getComponent().getClassName());
        assertEquals(13, options.getIntExtra("efect", -1));
        assertEquals(1, options.getIntExtra("seleccion", -1));
        assertEquals(RecordTest.TEMP, options.getStringExtra("ruta"));
    }

    @Test
    public void savesTheChangedSoundRecordsItAndSharesIt() throws Exception {
        Intent chosen = new Intent().putExtra("ruta", RecordTest.TEMP).putExtra("seleccion", 1)
                .putExtra("efect", 13).putExtra("horafecha", "10:00 17/12/2026").putExtra("duracion", 1)
                .putExtra("cadena", "BEE01");
        Opciones_Activity options = Robolectric.buildActivity(Opciones_Activity.class, chosen).setup().get();
        options.doShare(null);
        // The save is awaited through options.saved before any file, row or intent is checked.
        idleUntil(() -> options.saved);

        // options.path has no leading slash, so it is resolved against the root to reach the file.
        File saved = new File("/", options.path);
        assertTrue(options.path.startsWith("sdcard/VoiceChanger/audioBEE01"));
        // The chipmunk voice plays 1.75 times faster, so the saved sound is that much shorter.
        long samples = (saved.length() - 44) / 2;
        // Each sample is 2 bytes after the 44-byte header; 22050 / 1.75 = 12600, so the count must
        // lie between 11576 and 13624.
        assertTrue("samples " + samples, samples < SAMPLES / 1.75 + 1024 && samples > SAMPLES / 1.75 - 1024);

        // Opens the same database by name and version to read back the row the save inserted.
        SQLiteDatabase db = new RecordingDbHelper(options, "bbdd", null, 1).getReadableDatabase();
        Cursor row = db.rawQuery("select ruta,seleccion,fechahora,duracion from grabaciones", null);
        assertTrue(row.moveToFirst());
        assertEquals(options.path, row.getString(0));
        assertEquals(1, row.getInt(1));
        assertEquals("10:00 17/12/2026", row.getString(2));
        assertEquals(1, row.getInt(3));
        row.close();
        db.close();

        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the file's
        // URI.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(options.path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A second save of the same sound is refused with a toast.
        options.doSave(null);
        assertEquals("Sound already saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSoundThatCannotBeMovedIsNotRecorded() throws Exception {
        // With no Modificado.wav there is nothing to move, so the save must fail.
        Files.deleteIfExists(Paths.get("/sdcard/Modificado.wav"));
        Opciones_Activity options = Robolectric.buildActivity(Opciones_Activity.class,
                new Intent().putExtra("cadena", "BEE02")).setup().get();
        options.saveRecording();
        assertFalse(options.saved);
        assertEquals("Sound not saved", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new RecordingDbHelper(options, "bbdd", null, 1).getReadableDatabase();
        Cursor rows = db.rawQuery("select ruta from grabaciones", null);
        // No row may be written for a sound that was not saved.
        assertEquals(0, rows.getCount());
        rows.close();
        db.close();
    }
}
