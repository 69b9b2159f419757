package com.sytavio.shazamkit

import kotlinx.coroutines.flow.Flow

/**
 * Recognises audio fed to it continuously.
 */
public interface StreamingSession {
    /**
     * Feeds a chunk of at most the session's read buffer size, recorded at [timestampInMs].
     */
    public fun matchStream(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long)

    /**
     * The results of matching the newest audio as it comes; collecting starts the recognition and
     * cancelling the collection stops it.
     */
    public fun recognitionResults(): Flow<MatchResult>
}
