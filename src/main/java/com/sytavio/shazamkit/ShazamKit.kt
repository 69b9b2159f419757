package com.sytavio.shazamkit

import b.a.a.a.e.StreamingSessionException
import b.a.a.a.e.f.d
import b.a.a.a.e.f.f.a
import b.a.a.a.e.f.f.c
import b.a.a.a.h.CreateSignatureGenerator

import com.sytavio.shazamkit.internal.catalog.custom.GZipBasedCustomCatalogInflater
import com.sytavio.shazamkit.internal.catalog.custom.InMemoryCustomCatalog

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Shazam object contains factory methods for many of the Shazam APIs.
 */
public object ShazamKit {

    /**
     * Each assignment is also written to an external static flag before the backing field is
     * updated, so the flag and this property always hold the same value.
     */
    var allowLogs: Boolean = false
        set(value) {
            b.a.a.a.g.LibraryLog.enabled = value
            field = value
        }

    /**
     * Creates the music recognition session.
     *
     * @param catalog Shazam or custom.
     * @return [Session] initialization result.
     *
     */
    public suspend fun createSession(catalog: Catalog): ShazamKitResult<ShazamKitException, Session> =
        b.a.a.a.h.d.a.SessionFactory.createSession(catalog, b.a.a.a.e.WallClock())

    /**
     * Creates the signature generator.
     *
     * @return [SignatureGenerator] initialization result.
     *
     */
    public suspend fun createSignatureGenerator(audioSampleRateInHz: AudioSampleRateInHz): ShazamKitResult<ShazamKitException, SignatureGenerator> =
            withContext(
                    Dispatchers.Default,
                    CreateSignatureGenerator(audioSampleRateInHz)
            )

    /**
     * Creates the Streaming Session
     *
     * See [StreamingSession] for more details.
     *
     * @return [StreamingSession] initialization result
     *
     */
    @Throws(StreamingSessionException::class)
    public suspend fun createStreamingSession(catalog: Catalog, audioSampleRateInHz: AudioSampleRateInHz, audioRecordReadBufferSize: Int): ShazamKitResult<ShazamKitException, StreamingSession> =
            b.a.a.a.h.e.b.c.RingBufferStreamingSession.create(catalog, audioSampleRateInHz, audioRecordReadBufferSize)

    /**
     * Creates the Shazam catalog.
     *
     * @param developerTokenProvider The provider that returns a developer token.
     * @param locale The locale for the catalog, may be null.
     * @return The Shazam catalog.
     *
     */
    public fun createShazamCatalog(developerTokenProvider: DeveloperTokenProvider, locale: Locale? = null): ShazamCatalog {
        // The locale is passed through unchanged and may be null.
        return ShazamCatalog(developerTokenProvider = developerTokenProvider, locale = locale)
    }

    /**
     * Creates an in-memory custom catalog for adding reference signatures.
     *
     * @return A new in-memory custom catalog.
     *
     */
    public fun createCustomCatalog(): CustomCatalog {
        // Each call returns a new, separate in-memory catalog, and nothing is shared between
        // calls.
        return InMemoryCustomCatalog(
                3000L,
                Int.MAX_VALUE,
                GZipBasedCustomCatalogInflater(
                        c(a.a)
                ),
                d(),
                Dispatchers.IO,
                Dispatchers.Default,
                b.a.a.a.e.f.g.c()
        )
    }

}
