package com.sytavio.shazamkit

/**
 * Turns 16-bit little-endian mono PCM into a [Signature].
 */
public interface SignatureGenerator {
    /**
     * Adds the first [meaningfulLengthInBytes] bytes of [data]; the first call's [timestampInMs] is
     * when the signed audio began.
     */
    public fun append(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long)

    /**
     * Returns the signature of all the audio appended so far.
     */
    public fun generateSignature(): Signature
}
