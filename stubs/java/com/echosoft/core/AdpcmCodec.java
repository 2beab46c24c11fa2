/*
 * Stand-in for the camera SDK's audio codec (com.echosoft, not served by any registry):
 * G.711 u-law encoding of 16-bit little-endian PCM, one output byte a sample, and its decoding.
 */
package com.echosoft.core;

public class AdpcmCodec {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /**
     * Encodes pcmLen bytes of pcm16 into out; outLen[0] gets the byte count. Returns 0.
     */
    public static int G711U_AudioEncode(byte[] out, int[] outLen, byte[] pcm16, int pcmLen) {
        int n = Math.min(pcmLen / 2, out.length);
        for (int i = 0; i < n; i++) {
            int sample = (short) ((pcm16[2 * i] & 0xff) | (pcm16[2 * i + 1] << 8));
            out[i] = linearToUlaw(sample);
        }
        if (outLen != null && outLen.length > 0) outLen[0] = n;
        return 0;
    }

    /**
     * Decodes ulawLen bytes of u-law into out as pcm16; outLen[0] gets the byte count. Returns 0.
     */
    public static int G711U_AudioDecode(byte[] out, int[] outLen, byte[] ulaw, int ulawLen) {
        int n = Math.min(ulawLen, out.length / 2);
        for (int i = 0; i < n; i++) {
            int u = ~ulaw[i] & 0xff;
            int magnitude = ((((u & 0x0f) << 3) + BIAS) << ((u & 0x70) >> 4)) - BIAS;
            int sample = (u & 0x80) != 0 ? -magnitude : magnitude;
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        if (outLen != null && outLen.length > 0) outLen[0] = 2 * n;
        return 0;
    }

    static byte linearToUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) sample = -sample;
        if (sample > CLIP) sample = CLIP;
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (sample >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
