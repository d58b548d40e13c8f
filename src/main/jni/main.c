/*
 * The effects library of utils.Effects, written against FMOD Ex's C API. One system previews the
 * recording live; cInitSave makes a second one that renders it through the effects into a WAV
 * file, and the play and effect calls act on that one until cEndSave.
 */
#include <jni.h>
#include <string.h>

#include "fmod.h"

#define RECORDING "/mnt/sdcard/Temp.wav"
#define SAVED "/sdcard/Modificado.wav"
#define MAX_DSPS 32
#define JNI_NAME(name) Java_com_gallanex_funeffects_utils_Effects_##name

typedef struct {
    FMOD_SYSTEM *system;
    FMOD_SOUND *sound;
    FMOD_CHANNEL *channel;
    FMOD_DSP *dsps[MAX_DSPS];
    int dspCount;
} Engine;

static Engine preview, save;
static Engine *current = &preview;

static void loadRecording(Engine *engine) {
    if (engine->sound) {
        FMOD_Sound_Release(engine->sound);
    }
    engine->sound = NULL;
    engine->channel = NULL;
    FMOD_System_CreateSound(engine->system, RECORDING, FMOD_SOFTWARE | FMOD_LOOP_OFF, NULL, &engine->sound);
}

static void removeEffects(Engine *engine) {
    int i;
    for (i = 0; i < engine->dspCount; i++) {
        FMOD_DSP_Remove(engine->dsps[i]);
        FMOD_DSP_Release(engine->dsps[i]);
    }
    engine->dspCount = 0;
}

static void releaseEngine(Engine *engine) {
    removeEffects(engine);
    if (engine->sound) {
        FMOD_Sound_Release(engine->sound);
    }
    if (engine->system) {
        FMOD_System_Close(engine->system);
        FMOD_System_Release(engine->system);
    }
    memset(engine, 0, sizeof(Engine));
}

static void play(Engine *engine) {
    if (engine->sound) {
        FMOD_System_PlaySound(engine->system, FMOD_CHANNEL_FREE, engine->sound, 0, &engine->channel);
    }
}

static jboolean isPlaying(Engine *engine) {
    FMOD_BOOL playing = 0;
    if (engine->system) {
        FMOD_System_Update(engine->system);
        if (engine->channel) {
            FMOD_Channel_IsPlaying(engine->channel, &playing);
        }
    }
    return playing ? JNI_TRUE : JNI_FALSE;
}

/* A new DSP of the type on the current system, or NULL when there is none. */
static FMOD_DSP *addDSP(FMOD_DSP_TYPE type) {
    FMOD_DSP *dsp;
    if (!current->system || current->dspCount == MAX_DSPS
            || FMOD_System_CreateDSPByType(current->system, type, &dsp) != FMOD_OK) {
        return NULL;
    }
    FMOD_System_AddDSP(current->system, dsp, NULL);
    current->dsps[current->dspCount++] = dsp;
    return dsp;
}

JNIEXPORT void JNICALL JNI_NAME(cBegin)(JNIEnv *env, jobject thiz) {
    if (!preview.system) {
        FMOD_System_Create(&preview.system);
        FMOD_System_Init(preview.system, 32, FMOD_INIT_NORMAL, NULL);
    }
    loadRecording(&preview);
}

JNIEXPORT void JNICALL JNI_NAME(cEnd)(JNIEnv *env, jobject thiz) {
    releaseEngine(&preview);
}

JNIEXPORT void JNICALL JNI_NAME(cPlaySound)(JNIEnv *env, jobject thiz) {
    play(&preview);
}

JNIEXPORT jboolean JNICALL JNI_NAME(cIsPlayingSound)(JNIEnv *env, jobject thiz) {
    return isPlaying(&preview);
}

JNIEXPORT void JNICALL JNI_NAME(cInitSave)(JNIEnv *env, jobject thiz) {
    releaseEngine(&save);
    FMOD_System_Create(&save.system);
    FMOD_System_SetOutput(save.system, FMOD_OUTPUTTYPE_WAVWRITER_NRT);
    FMOD_System_Init(save.system, 32, FMOD_INIT_NORMAL, SAVED);
    loadRecording(&save);
    current = &save;
}

JNIEXPORT void JNICALL JNI_NAME(cEndSave)(JNIEnv *env, jobject thiz) {
    releaseEngine(&save);
    current = &preview;
}

JNIEXPORT void JNICALL JNI_NAME(cPlaySave)(JNIEnv *env, jobject thiz) {
    play(&save);
}

JNIEXPORT jboolean JNICALL JNI_NAME(cIsPlayingSave)(JNIEnv *env, jobject thiz) {
    return isPlaying(&save);
}

JNIEXPORT void JNICALL JNI_NAME(cRemoveEffects)(JNIEnv *env, jobject thiz) {
    removeEffects(current);
}

JNIEXPORT void JNICALL JNI_NAME(cApplyPitch)(JNIEnv *env, jobject thiz, jfloat pitch, jint fftSize) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_PITCHSHIFT);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_PITCHSHIFT_PITCH, pitch);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_PITCHSHIFT_FFTSIZE, (float) fftSize);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cApplyEcho)(JNIEnv *env, jobject thiz, jint delay, jfloat feedback, jfloat reverb, jfloat wetDry) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_ECHO);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_ECHO_DELAY, (float) delay);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_ECHO_DECAYRATIO, feedback);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_ECHO_DRYMIX, reverb);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_ECHO_WETMIX, wetDry);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cApplyFlange)(JNIEnv *env, jobject thiz, jfloat drywet, jfloat depth) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_FLANGE);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_FLANGE_DRYMIX, 1 - drywet);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_FLANGE_WETMIX, drywet);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_FLANGE_DEPTH, depth);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cApplyTremolo)(JNIEnv *env, jobject thiz, jfloat atten1, jfloat atten2, jfloat skewmid, jfloat skewtime, jfloat dry) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_TREMOLO);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_TREMOLO_FREQUENCY, atten1);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_TREMOLO_DEPTH, atten2);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_TREMOLO_SHAPE, skewmid);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_TREMOLO_SKEW, skewtime);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_TREMOLO_DUTY, dry);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cApplyHighPass)(JNIEnv *env, jobject thiz, jint cutoff, jfloat reso) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_HIGHPASS);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_HIGHPASS_CUTOFF, (float) cutoff);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_HIGHPASS_RESONANCE, reso);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cApplyLowPass)(JNIEnv *env, jobject thiz, jint cutoff, jfloat reso) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_LOWPASS);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_LOWPASS_CUTOFF, (float) cutoff);
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_LOWPASS_RESONANCE, reso);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cApplyDistortion)(JNIEnv *env, jobject thiz, jfloat level) {
    FMOD_DSP *dsp = addDSP(FMOD_DSP_TYPE_DISTORTION);
    if (dsp) {
        FMOD_DSP_SetParameter(dsp, FMOD_DSP_DISTORTION_LEVEL, level);
    }
}

JNIEXPORT void JNICALL JNI_NAME(cChangeFrequency)(JNIEnv *env, jobject thiz, jfloat frequency) {
    if (current->channel) {
        FMOD_Channel_SetFrequency(current->channel, frequency);
    }
}

/* Plays the channel backwards from its last sample. */
JNIEXPORT void JNICALL JNI_NAME(cReverseAudio)(JNIEnv *env, jobject thiz) {
    float frequency;
    unsigned int length;
    if (current->channel) {
        FMOD_Channel_GetFrequency(current->channel, &frequency);
        FMOD_Channel_SetFrequency(current->channel, -frequency);
        FMOD_Sound_GetLength(current->sound, &length, FMOD_TIMEUNIT_PCM);
        FMOD_Channel_SetPosition(current->channel, length - 1, FMOD_TIMEUNIT_PCM);
    }
}
