/*
 * Wraps a native audio engine reached through JNI together with the FMOD Java audio device, and
 * exposes numbered voice presets. Construction loads the two native libraries, creates and starts
 * the device, and calls cBegin. applyEffect maps an index to a preset method, and each preset
 * sends a fixed chain of native effect calls with hard-coded parameters. Most presets call
 * cRemoveEffects first. release clears effects, ends the native side and stops the device.
 */
package com.gallanex.funeffects.utils;

import org.fmod.FMODAudioDevice;

public class Effects{

    private PlayState state;
    private FMODAudioDevice audioDevice;

    public Effects(){

        // Both libraries must be loaded before any native method in this class is called,
        // otherwise the JVM throws UnsatisfiedLinkError.
        System.loadLibrary("fmodex");
        System.loadLibrary("main");

        // The device has to exist before initEngine runs, because initEngine starts it.
        audioDevice = new FMODAudioDevice();
        this.initEngine();
    }

    // Effect indexes 0..18 select a preset; -1 clears all effects
    public void applyEffect(int effect){

        // Any value with no case, such as 19 or -2, falls through the switch and makes no native
        // call. The cases are not in numeric order, so find an index by its case label.
        switch (effect){

            case 1:
                applyDoublePitch();
                break;
            case 2:
                applyLowPitch();
                break;
            case 14:
                applyHighishPitch();
                break;
            case 6:
                applyDeepPitch();
                break;
            case 11:
                applyFrequencyShift();
                break;
            case 13:
                applyChipmunkFrequency();
                break;
            case 10:
                applyFastFrequency();
                break;
            case 0:
                reverseAudio();
                break;
            case 12:
                applyReversePitch();
                break;
            case 3:
                applyLongEcho();
                break;
            case 5:
                applyHighPitchEcho();
                break;
            case 7:
                applyTremoloPitch();
                break;
            case 16:
                applyTremoloDistortion();
                break;
            case 8:
                applyBandDistortion();
                break;
            case 15:
                applyCaveFilter();
                break;
            case 17:
                applyBandPass();
                break;
            case 9:
                applyHighPass();
                break;
            case 4:
                applyFlangeTremolo();
                break;
            case 18:
                applyTelephoneFilter();
                break;
            case -1:
                cRemoveEffects();
                break;

        }
    }

    public void applyHighPitchEcho(){
        cRemoveEffects();
        cApplyPitch(1.7f, 1024);
        cApplyEcho(65, 0.6f, 1, 1);
    }

    /**
     * This preset, applyFastFrequency, applyFrequencyShift and applyReversePitch do not call
     * cRemoveEffects, so nothing is cleared before their calls.
     */
    public void applyChipmunkFrequency(){
        cApplyPitch(2, 2048);
        cChangeFrequency(77175.0f);
    }

    public void applyLongEcho(){
        cRemoveEffects();
        cApplyEcho(200, 0.4f, 1, 0.5f);
    }

    public void applyCaveFilter(){
        cRemoveEffects();
        cApplyPitch(1, 2048);
        cApplyEcho(60, 0.5f, 1, 0.5f);
        cApplyHighPass(300, 7);
        cApplyLowPass(3000, 7);
        cApplyDistortion(0.2f);
    }

    public void applyFastFrequency(){
        cApplyPitch(2f,2048);
        cChangeFrequency(17640.0f);
    }

    /**
     * Reversal comes first, then a pitch of 0.65. Index 0 calls reverseAudio, which only reverses.
     */
    public void applyReversePitch(){
        cReverseAudio();
        cApplyPitch(0.65f, 2048);
    }

    public void applyTremoloDistortion(){
        cRemoveEffects();
        // Arguments map in order to atten1, atten2, skewmid, skewtime and dry, so 20, 0.8, 1, 0, 1
        // here.
        cApplyTremolo(20,0.8f,1,0,1);
        cApplyDistortion(0.3f);
    }

    public void applyDoublePitch(){
        cRemoveEffects();
        cApplyPitch(2.0f, 2048);
    }

    public void applyLowPitch(){
        cRemoveEffects();
        cApplyPitch(0.7f, 2048);
    }

    public void applyHighishPitch(){
        cRemoveEffects();
        cApplyPitch(1.9f, 2048);
    }

    /**
     * Uses the same frequency as applyChipmunkFrequency, but with pitch 1 instead of 2.
     */
    public void applyFrequencyShift(){
        cApplyPitch(1, 2048);
        cChangeFrequency(77175.0f);
    }

    public void applyDeepPitch(){
        cRemoveEffects();
        cApplyPitch(0.55f, 2048);
    }

    public void applyBandDistortion(){
        cRemoveEffects();
        cApplyHighPass(300,7);
        cApplyLowPass(1500,7);
        cApplyDistortion(0.8f);
    }

    public void applyHighPass(){
        cRemoveEffects();
        cApplyHighPass(460, 6);
    }

    public void reverseAudio(){
        cReverseAudio();
    }

    public void applyFlangeTremolo(){
        cRemoveEffects();
        cApplyTremolo(15,0.7f,1,0,1);
        cApplyPitch(0.8f, 1024);
        cApplyFlange(0.6f, 0.1f);
    }

    public void applyTremoloPitch(){
        cRemoveEffects();
        // Uses an FFT size of 512, smaller than the 2048 most presets pass.
        cApplyPitch(1.3f, 512);
        cApplyTremolo(20,0.3f,1,1,0);
    }

    public void applyBandPass() {
        cRemoveEffects();
        cApplyHighPass(100, 7);
        cApplyLowPass(500, 7);
    }

    public void applyTelephoneFilter(){
        cRemoveEffects();
        cApplyHighPass(500,7);
        cApplyLowPass(2000,7);
        cApplyDistortion(0.1f);
    }

    /**
     * The constructor calls this. The device is started before cBegin, and state is set only after
     * both.
     */
    public void initEngine(){
        audioDevice.start();
        cBegin();
        state = PlayState.START;
    }

    /**
     * Runs in the reverse order of initEngine: effects are cleared and the native side ended
     * before the device is stopped.
     */
    public void release(){
        cRemoveEffects();
        cEnd();
        audioDevice.stop();
        state = PlayState.STOP;
    }

    /**
     * The private natives are reached only through the preset methods. The public ones can also be
     * called by other classes.
     */
    private native void cApplyPitch(float pitch, int fftSize);

    private native void cChangeFrequency(float frequency);

    private native void cApplyEcho(int delay, float feedback, float reverb, float wetDry);

    private native void cApplyFlange(float drywet, float depth);

    public native void cReverseAudio();

    private native void cApplyTremolo(float atten1, float atten2, float skewmid, float skewtime, float dry);

    private native void cApplyHighPass(int cutoff, float reso);

    private native void cApplyLowPass(int cutoff, float reso);

    private native void cApplyDistortion(float level);

    public native void cBegin();

    public native void cEnd();

    public native void cPlaySound();

    public native void cPlaySave();

    public native boolean cIsPlayingSound();

    public native boolean cIsPlayingSave();

    public native void cRemoveEffects();

    public native void cInitSave();

    public native void cEndSave();

    public enum PlayState{
        START, STOP
    }
}
