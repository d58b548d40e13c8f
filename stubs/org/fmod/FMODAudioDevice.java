package org.fmod;

/**
 * Stand-in for FMOD Ex's Java audio output, which hands the native mixer's sound to the phone's
 * speaker. There is no speaker here: start and stop do nothing, and nothing is played aloud.
 */
public class FMODAudioDevice {
    public void start() {
    }

    public void stop() {
    }
}
