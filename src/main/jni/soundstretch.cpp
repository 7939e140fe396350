// Native side of wrapperJNI: a SoundStretch object that renders a 16-bit PCM WAV file through
// SoundTouch into another WAV file of the same sample rate and channels.
#include <jni.h>

#include <cstdio>
#include <cstring>
#include <stdexcept>
#include <string>
#include <vector>

#include <soundtouch/SoundTouch.h>

namespace {

const int BLOCK_FRAMES = 4096;

unsigned readLE(const unsigned char *bytes, int count) {
    unsigned value = 0;
    for (int i = count - 1; i >= 0; i--) {
        value = (value << 8) | bytes[i];
    }
    return value;
}

void writeLE(std::FILE *file, unsigned value, int count) {
    for (int i = 0; i < count; i++) {
        std::fputc((value >> (8 * i)) & 0xff, file);
    }
}

class File {
public:
    File(const char *path, const char *mode) : file(std::fopen(path, mode)) {
        if (file == nullptr) {
            throw std::runtime_error(std::string("Cannot open ") + path);
        }
    }
    ~File() { std::fclose(file); }
    std::FILE *file;
};

// Reads the RIFF header up to the start of the samples; returns the size of the data chunk.
unsigned readHeader(std::FILE *in, int &sampleRate, int &channels) {
    unsigned char riff[12];
    if (std::fread(riff, 1, 12, in) != 12 || std::memcmp(riff, "RIFF", 4) != 0
            || std::memcmp(riff + 8, "WAVE", 4) != 0) {
        throw std::runtime_error("Not a WAV file");
    }
    bool haveFormat = false;
    unsigned char chunk[8];
    while (std::fread(chunk, 1, 8, in) == 8) {
        unsigned size = readLE(chunk + 4, 4);
        if (std::memcmp(chunk, "fmt ", 4) == 0) {
            unsigned char format[16];
            if (size < 16 || std::fread(format, 1, 16, in) != 16) {
                throw std::runtime_error("Bad WAV format chunk");
            }
            if (readLE(format, 2) != 1 || readLE(format + 14, 2) != 16) {
                throw std::runtime_error("Only 16-bit PCM WAV is supported");
            }
            channels = readLE(format + 2, 2);
            sampleRate = readLE(format + 4, 4);
            haveFormat = true;
            std::fseek(in, size - 16 + (size & 1), SEEK_CUR);
        } else if (std::memcmp(chunk, "data", 4) == 0) {
            if (!haveFormat) {
                throw std::runtime_error("WAV data before its format");
            }
            return size;
        } else {
            std::fseek(in, size + (size & 1), SEEK_CUR);
        }
    }
    throw std::runtime_error("WAV file without data");
}

void writeHeader(std::FILE *out, int sampleRate, int channels, unsigned dataSize) {
    std::fwrite("RIFF", 1, 4, out);
    writeLE(out, 36 + dataSize, 4);
    std::fwrite("WAVEfmt ", 1, 8, out);
    writeLE(out, 16, 4);
    writeLE(out, 1, 2);
    writeLE(out, channels, 2);
    writeLE(out, sampleRate, 4);
    writeLE(out, sampleRate * channels * 2, 4);
    writeLE(out, channels * 2, 2);
    writeLE(out, 16, 2);
    std::fwrite("data", 1, 4, out);
    writeLE(out, dataSize, 4);
}

}  // namespace

class SoundStretch {
public:
    // Tempo and rate are changes in percent and pitch is in semitones; 0 leaves each unchanged.
    void process(const char *inputFile, const char *outputFile, float tempo, float pitch, float rate) {
        File in(inputFile, "rb");
        int sampleRate = 0, channels = 0;
        unsigned remaining = readHeader(in.file, sampleRate, channels);
        if (channels < 1 || sampleRate < 1) {
            throw std::runtime_error("Bad WAV format");
        }

        soundtouch::SoundTouch soundTouch;
        soundTouch.setSampleRate(sampleRate);
        soundTouch.setChannels(channels);
        soundTouch.setTempoChange(tempo);
        soundTouch.setPitchSemiTones(pitch);
        soundTouch.setRateChange(rate);

        File out(outputFile, "wb");
        writeHeader(out.file, sampleRate, channels, 0);
        unsigned written = 0;
        std::vector<unsigned char> bytes(BLOCK_FRAMES * channels * 2);
        std::vector<float> samples(BLOCK_FRAMES * channels);

        bool flushed = false;
        while (!flushed) {
            size_t frames = std::fread(bytes.data(), channels * 2, BLOCK_FRAMES, in.file);
            if (frames > remaining / (channels * 2)) {
                frames = remaining / (channels * 2);
            }
            remaining -= frames * channels * 2;
            if (frames > 0) {
                for (size_t i = 0; i < frames * channels; i++) {
                    samples[i] = (short) readLE(&bytes[i * 2], 2) / 32768.0f;
                }
                soundTouch.putSamples(samples.data(), frames);
            } else {
                soundTouch.flush();
                flushed = true;
            }
            unsigned received;
            while ((received = soundTouch.receiveSamples(samples.data(), BLOCK_FRAMES)) > 0) {
                for (size_t i = 0; i < received * channels; i++) {
                    float sample = samples[i] * 32768.0f;
                    sample = sample > 32767.0f ? 32767.0f : (sample < -32768.0f ? -32768.0f : sample);
                    writeLE(out.file, (unsigned) (int) sample, 2);
                }
                written += received * channels * 2;
            }
        }
        std::fseek(out.file, 0, SEEK_SET);
        writeHeader(out.file, sampleRate, channels, written);
    }
};

extern "C" {

JNIEXPORT jlong JNICALL Java_com_midevex_girlvoicechanger_wrapperJNI_new_1SoundStretch(JNIEnv *, jclass) {
    return (jlong) new SoundStretch();
}

JNIEXPORT void JNICALL Java_com_midevex_girlvoicechanger_wrapperJNI_delete_1SoundStretch(JNIEnv *, jclass,
        jlong handle) {
    delete (SoundStretch *) handle;
}

JNIEXPORT void JNICALL Java_com_midevex_girlvoicechanger_wrapperJNI_SoundStretch_1process(JNIEnv *env, jclass,
        jlong handle, jobject, jstring inputFile, jstring outputFile, jfloat tempo, jfloat pitch, jfloat rate) {
    if (handle == 0 || inputFile == nullptr || outputFile == nullptr) {
        env->ThrowNew(env->FindClass("java/lang/NullPointerException"), "SoundStretch_process");
        return;
    }
    const char *input = env->GetStringUTFChars(inputFile, nullptr);
    const char *output = env->GetStringUTFChars(outputFile, nullptr);
    try {
        ((SoundStretch *) handle)->process(input, output, tempo, pitch, rate);
    } catch (const std::exception &e) {
        env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what());
    }
    env->ReleaseStringUTFChars(inputFile, input);
    env->ReleaseStringUTFChars(outputFile, output);
}

}
