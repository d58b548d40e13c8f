/*
 * Stand-in for FMOD Ex's C API (fmod.h), the sound engine that no registry here serves: only the
 * types, constants and calls that src/main/jni/main.c makes, under FMOD's names, written from
 * those calls. fmod.c beside it is the engine, built as libfmodex.so.
 */
#ifndef _FMOD_H
#define _FMOD_H

#define F_API

typedef struct FMOD_SYSTEM FMOD_SYSTEM;
typedef struct FMOD_SOUND FMOD_SOUND;
typedef struct FMOD_CHANNEL FMOD_CHANNEL;
typedef struct FMOD_DSP FMOD_DSP;
typedef struct FMOD_DSPCONNECTION FMOD_DSPCONNECTION;
typedef struct FMOD_CREATESOUNDEXINFO FMOD_CREATESOUNDEXINFO;

typedef int FMOD_BOOL;
typedef unsigned int FMOD_MODE;
typedef unsigned int FMOD_INITFLAGS;
typedef unsigned int FMOD_TIMEUNIT;

typedef enum {
    FMOD_OK,
    FMOD_ERR_FILE_NOTFOUND,
    FMOD_ERR_FORMAT,
    FMOD_ERR_INVALID_PARAM,
    FMOD_ERR_MEMORY
} FMOD_RESULT;

typedef enum {
    FMOD_OUTPUTTYPE_AUTODETECT,
    FMOD_OUTPUTTYPE_WAVWRITER_NRT
} FMOD_OUTPUTTYPE;

typedef enum {
    FMOD_CHANNEL_FREE = -1
} FMOD_CHANNELINDEX;

typedef enum {
    FMOD_DSP_TYPE_LOWPASS,
    FMOD_DSP_TYPE_HIGHPASS,
    FMOD_DSP_TYPE_ECHO,
    FMOD_DSP_TYPE_FLANGE,
    FMOD_DSP_TYPE_DISTORTION,
    FMOD_DSP_TYPE_PITCHSHIFT,
    FMOD_DSP_TYPE_TREMOLO
} FMOD_DSP_TYPE;

typedef enum { FMOD_DSP_LOWPASS_CUTOFF, FMOD_DSP_LOWPASS_RESONANCE } FMOD_DSP_LOWPASS;
typedef enum { FMOD_DSP_HIGHPASS_CUTOFF, FMOD_DSP_HIGHPASS_RESONANCE } FMOD_DSP_HIGHPASS;
typedef enum {
    FMOD_DSP_ECHO_DELAY, FMOD_DSP_ECHO_DECAYRATIO, FMOD_DSP_ECHO_MAXCHANNELS,
    FMOD_DSP_ECHO_DRYMIX, FMOD_DSP_ECHO_WETMIX
} FMOD_DSP_ECHO;
typedef enum {
    FMOD_DSP_FLANGE_DRYMIX, FMOD_DSP_FLANGE_WETMIX, FMOD_DSP_FLANGE_DEPTH, FMOD_DSP_FLANGE_RATE
} FMOD_DSP_FLANGE;
typedef enum { FMOD_DSP_DISTORTION_LEVEL } FMOD_DSP_DISTORTION;
typedef enum { FMOD_DSP_PITCHSHIFT_PITCH, FMOD_DSP_PITCHSHIFT_FFTSIZE } FMOD_DSP_PITCHSHIFT;
typedef enum {
    FMOD_DSP_TREMOLO_FREQUENCY, FMOD_DSP_TREMOLO_DEPTH, FMOD_DSP_TREMOLO_SHAPE,
    FMOD_DSP_TREMOLO_SKEW, FMOD_DSP_TREMOLO_DUTY
} FMOD_DSP_TREMOLO;

#define FMOD_LOOP_OFF     0x00000001
#define FMOD_SOFTWARE     0x00000040
#define FMOD_INIT_NORMAL  0x00000000
#define FMOD_TIMEUNIT_PCM 0x00000002

FMOD_RESULT F_API FMOD_System_Create(FMOD_SYSTEM **system);
FMOD_RESULT F_API FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output);
FMOD_RESULT F_API FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata);
FMOD_RESULT F_API FMOD_System_Update(FMOD_SYSTEM *system);
FMOD_RESULT F_API FMOD_System_Close(FMOD_SYSTEM *system);
FMOD_RESULT F_API FMOD_System_Release(FMOD_SYSTEM *system);
FMOD_RESULT F_API FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name_or_data, FMOD_MODE mode, FMOD_CREATESOUNDEXINFO *exinfo, FMOD_SOUND **sound);
FMOD_RESULT F_API FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_CHANNELINDEX channelid, FMOD_SOUND *sound, FMOD_BOOL paused, FMOD_CHANNEL **channel);
FMOD_RESULT F_API FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp);
FMOD_RESULT F_API FMOD_System_AddDSP(FMOD_SYSTEM *system, FMOD_DSP *dsp, FMOD_DSPCONNECTION **connection);

FMOD_RESULT F_API FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype);
FMOD_RESULT F_API FMOD_Sound_Release(FMOD_SOUND *sound);

FMOD_RESULT F_API FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying);
FMOD_RESULT F_API FMOD_Channel_GetFrequency(FMOD_CHANNEL *channel, float *frequency);
FMOD_RESULT F_API FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency);
FMOD_RESULT F_API FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype);

FMOD_RESULT F_API FMOD_DSP_SetParameter(FMOD_DSP *dsp, int index, float value);
FMOD_RESULT F_API FMOD_DSP_Remove(FMOD_DSP *dsp);
FMOD_RESULT F_API FMOD_DSP_Release(FMOD_DSP *dsp);

#endif
