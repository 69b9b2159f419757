package com.sytavio.shazamkit

/**
 * Sample rates of the 16-bit mono PCM that a [SignatureGenerator] takes.
 */
public enum class AudioSampleRateInHz(public val hz: Int) {
    SAMPLE_RATE_16000(16000),
    SAMPLE_RATE_32000(32000),
    SAMPLE_RATE_44100(44100),
    SAMPLE_RATE_48000(48000)
}
