/*
 * Stand-in for libaudiofp, the native audio-fingerprint library behind QueueThread.getID and
 * QueueThread.cancel (a device-side library with its own server, not to be had here).
 *
 * The fingerprint id is the CRC-32 (as java.util.zip.CRC32) of the file's bytes after its ID3v2
 * tag, up to a trailing 128-byte ID3v1 "TAG" block, its low 31 bits taken, so retagging a file
 * keeps its id. -1 when the file cannot be read, has nothing after the tag, or cancel() is
 * called. The metadata hints are not used.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static volatile int cancelled = 0;

static uint32_t crc_table[256];

static void make_crc_table(void) {
    for (uint32_t n = 0; n < 256; n++) {
        uint32_t c = n;
        for (int k = 0; k < 8; k++) {
            c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
        }
        crc_table[n] = c;
    }
}

static jint fingerprint(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return -1;
    }
    long start = 0;
    unsigned char header[10];
    if (fread(header, 1, 10, f) == 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
        /* Syncsafe size, plus the header and a footer when the flags say there is one. */
        start = 10 + ((long) (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14
                | (header[8] & 0x7f) << 7 | (header[9] & 0x7f));
        if (header[5] & 0x10) {
            start += 10;
        }
    }
    fseek(f, 0, SEEK_END);
    long end = ftell(f);
    unsigned char tag[3];
    if (end - 128 >= start && fseek(f, end - 128, SEEK_SET) == 0 && fread(tag, 1, 3, f) == 3
            && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
        end -= 128;
    }
    if (end <= start || fseek(f, start, SEEK_SET) != 0) {
        fclose(f);
        return -1;
    }
    if (crc_table[1] == 0) {
        make_crc_table();
    }
    uint32_t crc = 0xFFFFFFFFu;
    unsigned char buf[8192];
    long left = end - start;
    while (left > 0 && !cancelled) {
        size_t n = fread(buf, 1, left < (long) sizeof buf ? (size_t) left : sizeof buf, f);
        if (n == 0) {
            break;
        }
        for (size_t i = 0; i < n; i++) {
            crc = crc_table[(crc ^ buf[i]) & 0xff] ^ (crc >> 8);
        }
        left -= (long) n;
    }
    fclose(f);
    if (left > 0) {
        return -1;
    }
    return (jint) ((crc ^ 0xFFFFFFFFu) & 0x7FFFFFFFu);
}

JNIEXPORT jint JNICALL Java_com_talnevik_app_android_DroID3Tagger_QueueThread_getID(JNIEnv *env,
        jobject thiz, jstring fname, jstring title, jstring artist, jstring album, jint track,
        jint year) {
    cancelled = 0;
    const char *path = (*env)->GetStringUTFChars(env, fname, NULL);
    if (path == NULL) {
        return -1;
    }
    jint id = fingerprint(path);
    (*env)->ReleaseStringUTFChars(env, fname, path);
    return id;
}

JNIEXPORT void JNICALL Java_com_talnevik_app_android_DroID3Tagger_QueueThread_cancel(JNIEnv *env,
        jobject thiz) {
    cancelled = 1;
}
