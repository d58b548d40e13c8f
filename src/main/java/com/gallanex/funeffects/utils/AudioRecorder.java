/*
 * The caller drives it through setOutputFile, prepare, start, stop and release in that order, and
 * getState tells where it stands; start does nothing unless prepare left it READY. The volatile
 * state field is the only signal between the caller and the reader thread: any value but RECORDING
 * ends the read loop. payloadSize counts the PCM bytes written so far and feeds both size fields
 * of the header.
 */
package com.gallanex.funeffects.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into the output file. Uncompressed (getInstance(false)) it writes 16-bit
 * mono PCM at 44100 Hz as a WAV file, read from AudioRecord on its own thread, whose header sizes
 * are filled in on stop. Compressed (getInstance(true)) it hands the file to MediaRecorder.
 */
public class AudioRecorder {

    public enum RecorderState {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    }

    private static final int SAMPLE_RATE = 44100;
    /**
     * 44 bytes is the RIFF/WAVE header that writeHeader lays down: 12 for the RIFF part, 24 for
     * the fmt chunk, 8 for the data chunk header.
     */
    private static final int HEADER_SIZE = 44;

    private AudioRecord audioRecord;
    private MediaRecorder mediaRecorder;
    /**
     * Bytes per AudioRecord read; 0 in compressed mode, where no reader thread runs.
     */
    private final int bufferSize;
    private String filePath;
    private RandomAccessFile wavFile;
    private int payloadSize;
    private Thread readThread;
    private volatile RecorderState state;

    public static AudioRecorder getInstance(boolean compressed) {
        return new AudioRecorder(compressed);
    }

    private AudioRecorder(boolean compressed) {
        if (compressed) {
            bufferSize = 0;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        } else {
            // At least 4096 bytes, or the device minimum if larger; getMinBufferSize returns a
            // negative error code for an unsupported format, and Math.max keeps the size positive
            // then too.
            bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        state = RecorderState.INITIALIZING;
    }

    public RecorderState getState() {
        return state;
    }

    public void setOutputFile(String path) {
        filePath = path;
        if (mediaRecorder != null) {
            mediaRecorder.setOutputFile(path);
        }
    }

    /**
     * Opens the output: the WAV file gets a header with empty sizes until stop.
     */
    public void prepare() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.prepare();
            } else {
                wavFile = new RandomAccessFile(filePath, "rw");
                // setLength(0) drops any earlier file at that path; the header then goes out with
                // payloadSize still 0, so it reads 36 and 0 until stop rewrites it.
                wavFile.setLength(0);
                writeHeader();
            }
            state = RecorderState.READY;
        } catch (IOException e) {
            state = RecorderState.ERROR;
        }
    }

    public void start() {
        if (state != RecorderState.READY) {
            return;
        }
        // Set before the thread starts, so its loop condition already holds on the first check.
        state = RecorderState.RECORDING;
        if (mediaRecorder != null) {
            mediaRecorder.start();
            return;
        }
        audioRecord.startRecording();
        readThread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (state == RecorderState.RECORDING) {
                    // read blocks until audio arrives; a zero or negative result is skipped, and a
                    // failed write sets ERROR, which also ends the loop.
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    try {
                        if (read > 0) {
                            wavFile.write(buffer, 0, read);
                            payloadSize += read;
                        }
                    } catch (IOException e) {
                        state = RecorderState.ERROR;
                    }
                }
            }
        });
        readThread.start();
    }

    /**
     * Ends the recording and leaves the state STOPPED; the WAV header gets its sizes.
     */
    public void stop() {
        boolean recording = state == RecorderState.RECORDING;
        // STOPPED is set first so the reader loop ends; the join below then waits for its last
        // write before the header is rewritten.
        state = RecorderState.STOPPED;
        if (!recording) {
            return;
        }
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            return;
        }
        try {
            readThread.join();
            audioRecord.stop();
            // Rewrites the header in place with the final size: one second of audio, 88200 bytes,
            // gives a RIFF size of 88236 and a data size of 88200.
            writeHeader();
            wavFile.close();
        } catch (InterruptedException | IOException e) {
            state = RecorderState.ERROR;
        }
    }

    public void release() {
        // stop sets STOPPED and returns early when nothing is recording, so release works after an
        // earlier stop as well.
        stop();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        } else {
            audioRecord.release();
        }
    }

    private void writeHeader() throws IOException {
        wavFile.seek(0);
        wavFile.writeBytes("RIFF");
        // RandomAccessFile writes big-endian while WAV fields are little-endian, hence
        // reverseBytes on every number; the RIFF size counts all bytes after its own 8, that is 36
        // plus the payload.
        wavFile.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + payloadSize));
        wavFile.writeBytes("WAVEfmt ");
        wavFile.writeInt(Integer.reverseBytes(16));
        // Format 1 is PCM, followed by one channel.
        wavFile.writeShort(Short.reverseBytes((short) 1));
        wavFile.writeShort(Short.reverseBytes((short) 1));
        wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // Byte rate is 44100 samples times 2 bytes per mono 16-bit sample, 88200; then block align
        // 2 and 16 bits per sample.
        wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        wavFile.writeShort(Short.reverseBytes((short) 2));
        wavFile.writeShort(Short.reverseBytes((short) 16));
        wavFile.writeBytes("data");
        wavFile.writeInt(Integer.reverseBytes(payloadSize));
    }
}
