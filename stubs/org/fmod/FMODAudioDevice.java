package org.fmod;

/**
 * Stand-in for FMOD Ex's Java audio output, which hands the native mixer's sound to the phone's
 * speaker. There is no speaker here: a() starts it and b() stops it, and nothing is played aloud.
 */
public class FMODAudioDevice {
    public void a() {
    }

    public void b() {
    }
}
