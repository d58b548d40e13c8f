/*
 * Stand-in for FMOD Ex (libfmodex.so), the sound engine that no registry here serves: the calls of
 * fmod.h, written from main.c's use of them. It reads 16-bit PCM WAV and mixes mono at 44100 Hz.
 * A realtime system has no speaker: its channel advances with the clock. A WAVWRITER_NRT system
 * mixes one block per update through its DSPs into a 16-bit PCM WAV file, finished on close.
 * A system plays one channel at a time.
 */
#include "fmod.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define OUTPUT_RATE 44100
#define BLOCK 1024
#define MAX_PARAMS 5
#define DELAY_SIZE 262144 /* a power of two: 5.9 s of delay line */
#define DELAY_MASK (DELAY_SIZE - 1)

struct FMOD_SOUND {
    FMOD_SYSTEM *system;
    float *samples;
    unsigned int length;
    int rate;
};

struct FMOD_CHANNEL {
    FMOD_SOUND *sound;
    double position;
    float frequency;
    FMOD_BOOL playing;
    FMOD_BOOL paused;
    double clock;
};

struct FMOD_DSP {
    FMOD_DSP_TYPE type;
    float params[MAX_PARAMS];
    FMOD_SYSTEM *system;
    FMOD_DSP *next;
    float *line;
    unsigned int pos;
    double phase;
    double x1, x2, y1, y2;
};

struct FMOD_SYSTEM {
    FMOD_OUTPUTTYPE output;
    FILE *file;
    unsigned int written;
    FMOD_CHANNEL channel;
    FMOD_DSP *dsps;
};

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void put16(unsigned char *p, int v) { p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; }
static void put32(unsigned char *p, unsigned int v) { put16(p, v & 0xffff); put16(p + 2, v >> 16); }
static unsigned int get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24; }

static void write_header(FMOD_SYSTEM *system) {
    unsigned char h[44];
    memcpy(h, "RIFF", 4); put32(h + 4, 36 + system->written);
    memcpy(h + 8, "WAVEfmt ", 8); put32(h + 16, 16);
    put16(h + 20, 1); put16(h + 22, 1); put32(h + 24, OUTPUT_RATE); put32(h + 28, OUTPUT_RATE * 2);
    put16(h + 32, 2); put16(h + 34, 16);
    memcpy(h + 36, "data", 4); put32(h + 40, system->written);
    fseek(system->file, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, system->file);
    fseek(system->file, 0, SEEK_END);
}

FMOD_RESULT F_API FMOD_System_Create(FMOD_SYSTEM **system) {
    *system = calloc(1, sizeof(FMOD_SYSTEM));
    return *system ? FMOD_OK : FMOD_ERR_MEMORY;
}

FMOD_RESULT F_API FMOD_System_SetOutput(FMOD_SYSTEM *system, FMOD_OUTPUTTYPE output) {
    system->output = output;
    return FMOD_OK;
}

/* For the WAV writer, extradriverdata names the file. */
FMOD_RESULT F_API FMOD_System_Init(FMOD_SYSTEM *system, int maxchannels, FMOD_INITFLAGS flags, void *extradriverdata) {
    if (system->output != FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        return FMOD_OK;
    }
    system->file = fopen(extradriverdata ? (const char *) extradriverdata : "fmodoutput.wav", "wb");
    if (!system->file) {
        return FMOD_ERR_FILE_NOTFOUND;
    }
    write_header(system);
    return FMOD_OK;
}

/* The sound's sample at a fractional position, linearly interpolated. */
static float sample_at(FMOD_SOUND *sound, double position) {
    unsigned int i = (unsigned int) position;
    float frac = (float) (position - i);
    float next = i + 1 < sound->length ? sound->samples[i + 1] : 0;
    return sound->samples[i] * (1 - frac) + next * frac;
}

/* Moves the channel on by frames of output; a negative frequency plays backwards. */
static float advance(FMOD_CHANNEL *channel, double frames) {
    float value;
    if (!channel->playing || channel->paused) {
        return 0;
    }
    value = sample_at(channel->sound, channel->position);
    channel->position += frames * channel->frequency / OUTPUT_RATE;
    if (channel->position < 0 || channel->position >= channel->sound->length) {
        channel->playing = 0;
    }
    return value;
}

/* Reads the DSP's delay line delay samples back, linearly interpolated. */
static float delayed(FMOD_DSP *dsp, double delay) {
    double at = dsp->pos - delay;
    unsigned int i = (unsigned int) floor(at);
    float frac = (float) (at - floor(at));
    return dsp->line[i & DELAY_MASK] * (1 - frac) + dsp->line[(i + 1) & DELAY_MASK] * frac;
}

static float biquad(FMOD_DSP *dsp, float x, int highpass) {
    double w0 = 2 * M_PI * dsp->params[0] / OUTPUT_RATE;
    double alpha = sin(w0) / (2 * dsp->params[1]);
    double c = cos(w0);
    double b1 = highpass ? -(1 + c) : 1 - c;
    double b0 = fabs(b1) / 2;
    double y = (b0 * x + b1 * dsp->x1 + b0 * dsp->x2 + 2 * c * dsp->y1 - (1 - alpha) * dsp->y2) / (1 + alpha);
    dsp->x2 = dsp->x1; dsp->x1 = x;
    dsp->y2 = dsp->y1; dsp->y1 = y;
    return (float) y;
}

/* One sample through one DSP, each in its plainest textbook form. */
static float process(FMOD_DSP *dsp, float x) {
    float *p = dsp->params, y = x;
    double window, lfo, k, tap;
    switch (dsp->type) {
    case FMOD_DSP_TYPE_LOWPASS:
    case FMOD_DSP_TYPE_HIGHPASS:
        return biquad(dsp, x, dsp->type == FMOD_DSP_TYPE_HIGHPASS);
    case FMOD_DSP_TYPE_DISTORTION: /* soft clip */
        k = 2 * fmin(p[0], 0.99f) / (1 - fmin(p[0], 0.99f));
        return (float) ((1 + k) * x / (1 + k * fabs(x)));
    case FMOD_DSP_TYPE_TREMOLO: /* gain LFO, triangle (shape 0) to sine (shape 1) */
        lfo = (1 - p[2]) * fabs(2 * dsp->phase - 1) + p[2] * (0.5 + 0.5 * cos(2 * M_PI * dsp->phase));
        dsp->phase = fmod(dsp->phase + p[0] / OUTPUT_RATE, 1);
        return (float) (x * (1 - p[1] * lfo));
    case FMOD_DSP_TYPE_ECHO: /* delay line with feedback */
        tap = delayed(dsp, fmin(p[0], 5000) * OUTPUT_RATE / 1000);
        dsp->line[dsp->pos++ & DELAY_MASK] = (float) (x + p[1] * tap);
        return (float) (p[3] * x + p[4] * tap);
    case FMOD_DSP_TYPE_FLANGE: /* a delay of up to 10 ms swept by a sine */
        dsp->line[dsp->pos & DELAY_MASK] = x;
        tap = delayed(dsp, 1 + p[2] * 0.005 * OUTPUT_RATE * (1 - cos(2 * M_PI * dsp->phase)));
        dsp->phase = fmod(dsp->phase + p[3] / OUTPUT_RATE, 1);
        dsp->pos++;
        return (float) (p[0] * x + p[1] * tap);
    case FMOD_DSP_TYPE_PITCHSHIFT: /* two delay taps half a window apart, crossfaded */
        window = fmin(fmax(p[1], 256), 4096);
        dsp->line[dsp->pos & DELAY_MASK] = x;
        dsp->phase = fmod(dsp->phase + (1 - p[0]) / window + 1, 1);
        lfo = sin(M_PI * dsp->phase);
        y = (float) (lfo * lfo * delayed(dsp, dsp->phase * window)
                + (1 - lfo * lfo) * delayed(dsp, fmod(dsp->phase + 0.5, 1) * window));
        dsp->pos++;
        return y;
    }
    return y;
}

/* Realtime: the channel follows the clock. WAV writer: one block mixed, processed and written. */
FMOD_RESULT F_API FMOD_System_Update(FMOD_SYSTEM *system) {
    FMOD_CHANNEL *channel = &system->channel;
    unsigned char out[BLOCK * 2];
    FMOD_DSP *dsp;
    double t;
    int i;
    if (!system->file) {
        t = now();
        advance(channel, (t - channel->clock) * OUTPUT_RATE);
        channel->clock = t;
        return FMOD_OK;
    }
    for (i = 0; i < BLOCK; i++) {
        float value = advance(channel, 1);
        for (dsp = system->dsps; dsp; dsp = dsp->next) {
            value = process(dsp, value);
        }
        put16(out + 2 * i, (int) lrintf(fmaxf(-1, fminf(1, value)) * 32767));
    }
    fwrite(out, 1, sizeof out, system->file);
    system->written += sizeof out;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_System_Close(FMOD_SYSTEM *system) {
    if (system->file) {
        write_header(system);
        fclose(system->file);
        system->file = NULL;
    }
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_System_Release(FMOD_SYSTEM *system) {
    FMOD_System_Close(system);
    while (system->dsps) {
        FMOD_DSP_Remove(system->dsps);
    }
    free(system);
    return FMOD_OK;
}

/* Loads a 16-bit PCM WAV file whole, its channels mixed to one. */
FMOD_RESULT F_API FMOD_System_CreateSound(FMOD_SYSTEM *system, const char *name_or_data, FMOD_MODE mode, FMOD_CREATESOUNDEXINFO *exinfo, FMOD_SOUND **sound) {
    FILE *file = fopen(name_or_data, "rb");
    unsigned char chunk[8], fmt[16];
    unsigned int size, i;
    int channels = 0, c;
    short pcm;
    *sound = NULL;
    if (!file) {
        return FMOD_ERR_FILE_NOTFOUND;
    }
    if (fread(chunk, 1, 8, file) != 8 || memcmp(chunk, "RIFF", 4) || fread(chunk, 1, 4, file) != 4 || memcmp(chunk, "WAVE", 4)) {
        fclose(file);
        return FMOD_ERR_FORMAT;
    }
    while (fread(chunk, 1, 8, file) == 8) {
        size = get32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(fmt, 1, 16, file) == 16) {
            channels = fmt[2] | fmt[3] << 8;
            if ((fmt[0] | fmt[1] << 8) != 1 || (fmt[14] | fmt[15] << 8) != 16 || channels < 1) {
                break;
            }
            *sound = calloc(1, sizeof(FMOD_SOUND));
            (*sound)->system = system;
            (*sound)->rate = (int) get32(fmt + 4);
            fseek(file, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4) && *sound) {
            (*sound)->samples = calloc(size / (2 * channels) + 1, sizeof(float));
            for (i = 0; i < size / (2 * channels); i++) {
                for (c = 0; c < channels && fread(&pcm, 2, 1, file) == 1; c++) {
                    (*sound)->samples[i] += (short) (((unsigned char *) &pcm)[0] | ((unsigned char *) &pcm)[1] << 8) / 32768.0f / channels;
                }
                if (c < channels) {
                    break;
                }
            }
            (*sound)->length = i;
            fclose(file);
            return FMOD_OK;
        } else {
            fseek(file, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(file);
    free(*sound);
    *sound = NULL;
    return FMOD_ERR_FORMAT;
}

/* Starts the sound from its beginning at its own rate on the system's channel. */
FMOD_RESULT F_API FMOD_System_PlaySound(FMOD_SYSTEM *system, FMOD_CHANNELINDEX channelid, FMOD_SOUND *sound, FMOD_BOOL paused, FMOD_CHANNEL **channel) {
    FMOD_CHANNEL *c = &system->channel;
    c->sound = sound;
    c->position = 0;
    c->frequency = (float) sound->rate;
    c->playing = sound->length > 0;
    c->paused = paused;
    c->clock = now();
    if (channel) {
        *channel = c;
    }
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_System_CreateDSPByType(FMOD_SYSTEM *system, FMOD_DSP_TYPE type, FMOD_DSP **dsp) {
    static const float defaults[][MAX_PARAMS] = {
        [FMOD_DSP_TYPE_LOWPASS] = {5000, 1},
        [FMOD_DSP_TYPE_HIGHPASS] = {5000, 1},
        [FMOD_DSP_TYPE_ECHO] = {500, 0.5f, 0, 1, 1},
        [FMOD_DSP_TYPE_FLANGE] = {0.45f, 0.55f, 1, 0.1f},
        [FMOD_DSP_TYPE_DISTORTION] = {0.5f},
        [FMOD_DSP_TYPE_PITCHSHIFT] = {1, 1024},
        [FMOD_DSP_TYPE_TREMOLO] = {5, 1, 0, 0, 0.5f},
    };
    *dsp = calloc(1, sizeof(FMOD_DSP));
    if (!*dsp) {
        return FMOD_ERR_MEMORY;
    }
    (*dsp)->type = type;
    memcpy((*dsp)->params, defaults[type], sizeof defaults[type]);
    if (type == FMOD_DSP_TYPE_ECHO || type == FMOD_DSP_TYPE_FLANGE || type == FMOD_DSP_TYPE_PITCHSHIFT) {
        (*dsp)->line = calloc(DELAY_SIZE, sizeof(float));
    }
    return FMOD_OK;
}

/* Adds the DSP at the end of the system's chain, next to the output. */
FMOD_RESULT F_API FMOD_System_AddDSP(FMOD_SYSTEM *system, FMOD_DSP *dsp, FMOD_DSPCONNECTION **connection) {
    FMOD_DSP **last = &system->dsps;
    while (*last) {
        last = &(*last)->next;
    }
    *last = dsp;
    dsp->system = system;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_Sound_GetLength(FMOD_SOUND *sound, unsigned int *length, FMOD_TIMEUNIT lengthtype) {
    if (lengthtype != FMOD_TIMEUNIT_PCM) {
        return FMOD_ERR_FORMAT;
    }
    *length = sound->length;
    return FMOD_OK;
}

/* A channel that plays the sound stops. */
FMOD_RESULT F_API FMOD_Sound_Release(FMOD_SOUND *sound) {
    if (sound->system->channel.sound == sound) {
        sound->system->channel.playing = 0;
        sound->system->channel.sound = NULL;
    }
    free(sound->samples);
    free(sound);
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_Channel_IsPlaying(FMOD_CHANNEL *channel, FMOD_BOOL *isplaying) {
    *isplaying = channel->playing;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_Channel_GetFrequency(FMOD_CHANNEL *channel, float *frequency) {
    *frequency = channel->frequency;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_Channel_SetFrequency(FMOD_CHANNEL *channel, float frequency) {
    channel->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_Channel_SetPosition(FMOD_CHANNEL *channel, unsigned int position, FMOD_TIMEUNIT postype) {
    if (postype != FMOD_TIMEUNIT_PCM || !channel->sound || position >= channel->sound->length) {
        return FMOD_ERR_INVALID_PARAM;
    }
    channel->position = position;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_DSP_SetParameter(FMOD_DSP *dsp, int index, float value) {
    if (index < 0 || index >= MAX_PARAMS) {
        return FMOD_ERR_INVALID_PARAM;
    }
    dsp->params[index] = value;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_DSP_Remove(FMOD_DSP *dsp) {
    FMOD_DSP **link;
    if (dsp->system) {
        for (link = &dsp->system->dsps; *link; link = &(*link)->next) {
            if (*link == dsp) {
                *link = dsp->next;
                break;
            }
        }
    }
    dsp->system = NULL;
    dsp->next = NULL;
    return FMOD_OK;
}

FMOD_RESULT F_API FMOD_DSP_Release(FMOD_DSP *dsp) {
    FMOD_DSP_Remove(dsp);
    free(dsp->line);
    free(dsp);
    return FMOD_OK;
}
