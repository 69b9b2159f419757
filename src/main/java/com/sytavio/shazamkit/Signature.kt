package com.sytavio.shazamkit

/**
 * The fingerprint of a stretch of audio that began at [timestamp] (milliseconds): one feature a
 * frame, made by a [SignatureGenerator].
 */
public class Signature internal constructor(
    internal val features: IntArray,
    public val timestamp: Long
)
