/*
 * Checks the recording screen against a scripted microphone fed through ShadowAudioRecord: the
 * activity starts recording on setup, and successive doRecord calls stop the take, play it, then
 * pause it. Each test installs a Microphone, builds the activity, waits until every sample has
 * been read, then calls handlers and idles the main looper so posted work runs. The take is
 * checked byte by byte as a 16-bit mono 44100 Hz PCM WAV file, and save, cancel and an unreadable
 * take are covered. The source is static, so it is cleared after every test.
 */
package com.gallanex.funeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * The tests read the take back from this path after the activity writes it.
     */
    static final String TEMP = "/mnt/sdcard/Temp.wav";

    /** A microphone that says a 440 Hz tone once, then stays silent without giving samples. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final byte[] pcm;
        /**
         * Volatile so the test thread polling in waitFor sees the position moved by whichever
         * thread reads the microphone.
         */
        volatile int at;

        Microphone(int samples) {
            // Two bytes per sample, little-endian as in a WAV data chunk; 22050 samples give 44100
            // bytes, half a second at 44100 Hz.
            ByteBuffer tone = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < samples; i++) {
                tone.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
            }
            pcm = tone.array();
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Once every byte has been handed out, count is 0, so later reads return no samples
            // rather than failing or looping the tone.
            int count = Math.min(size, pcm.length - at);
            System.arraycopy(pcm, at, data, offset, count);
            at += count;
            return count;
        }
    }

    @After
    public void silence() {
        // The source is static and would otherwise feed the next test's recorder.
        ShadowAudioRecord.clearSource();
    }

    private static void waitFor(Microphone microphone) throws InterruptedException {
        // Up to 200 sleeps of 10 ms, about two seconds; it returns as soon as all bytes are read
        // and does not fail if they never are.
        for (int i = 0; i < 200 && microphone.at < microphone.pcm.length; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void recordsTheMicrophoneThenPlaysPausesAndSavesWithTheDuration() throws Exception {
        Microphone microphone = new Microphone(22050);
        ShadowAudioRecord.setSource(microphone);
        Record_Activity record = Robolectric.buildActivity(Record_Activity.class).setup().get();
        waitFor(microphone);
        // The first doRecord stops the recording started on setup, after which the play controls
        // should appear.
        record.doRecord(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, record.controlsLayout.getVisibility());

        byte[] wav = Files.readAllBytes(Paths.get(TEMP));
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Standard RIFF header: "RIFF" at 0, "WAVEfmt " at 8, "data" at 36, with 44 header bytes
        // before the samples.
        assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4) + new String(wav, 8, 8) + new String(wav, 36, 4));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus 44100 data
        // bytes give 44136.
        assertEquals(36 + microphone.pcm.length, header.getInt(4));
        // Offset 20 is the format, 1 for PCM; offset 22 is the channel count, 1 for mono.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(microphone.pcm.length, header.getInt(40));
        assertArrayEquals(microphone.pcm, Arrays.copyOfRange(wav, 44, wav.length));

        // As a phone's decoder would, MediaPlayer learns how long the recording is.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TEMP), new ShadowMediaPlayer.MediaInfo(2500, 0));
        // With a length registered for the take, the second doRecord starts playback and the third
        // pauses it.
        record.doRecord(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(record.isPlaying);
        assertTrue(record.player.isPlaying());
        record.doRecord(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(record.player.isPlaying());

        record.doSave(null);
        Intent voices = shadowOf(record).getNextStartedActivity();
        assertEquals(Voces_Activity.class.getName(), voices.getComponent().getClassName());
        assertEquals(TEMP, voices.getStringExtra("ruta"));
        // The 2500 ms length registered above arrives as 2, whole seconds with the fraction
        // dropped.
        assertEquals(2, voices.getIntExtra("duracion", -1));
    }

    @Test
    public void cancelStopsTheRecordingAndReturns() throws Exception {
        // 4410 samples are a tenth of a second, 8820 bytes.
        Microphone microphone = new Microphone(4410);
        ShadowAudioRecord.setSource(microphone);
        Record_Activity record = Robolectric.buildActivity(Record_Activity.class).setup().get();
        waitFor(microphone);
        record.doCancel(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(StartRecord_Activity.class.getName(),
                shadowOf(record).getNextStartedActivity().getComponent().getClassName());
        // Cancelling still closes the file properly: its size is the 44-byte header plus every
        // sample, and the data size at offset 40 is filled in.
        assertEquals(44 + microphone.pcm.length, Files.size(Paths.get(TEMP)));
        assertEquals(microphone.pcm.length, ByteBuffer.wrap(Files.readAllBytes(Paths.get(TEMP)))
                .order(ByteOrder.LITTLE_ENDIAN).getInt(40));
    }

    @Test
    public void aTakeThatCannotBeReadIsNotPlayed() throws Exception {
        Microphone microphone = new Microphone(4410);
        ShadowAudioRecord.setSource(microphone);
        Record_Activity record = Robolectric.buildActivity(Record_Activity.class).setup().get();
        waitFor(microphone);
        // As on a phone, a player that is not prepared refuses to prepare or start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        // Setting TEMP as the data source now throws this IOException, so the player never becomes
        // prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TEMP), new IOException("unreadable"));
        record.doRecord(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This is the call that would start playback; the flag must stay false because the take
        // could not be loaded.
        record.doRecord(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(record.isPlaying);
    }
}
