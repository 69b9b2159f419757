/*
 * Checks the shazamkit matching path end to end. Each instance builds a custom catalog from the
 * opening 20 seconds of songs 1 and 2. Each test signs an excerpt or noise with StubServer.sign,
 * then matches it in a session that SessionFactory opens with a clock. The tests cover title and
 * offset across sample rates, offset prediction, the log switch, and the catalog backed by
 * StubServer, including a refused token.
 */
package com.sytavio.shazamkit

import app.recognition.Clock
import b.a.a.a.h.FRAME_MS
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.StubServer
import testing.excerpt
import testing.noise

@RunWith(RobolectricTestRunner::class)
class ShazamKitTest {
    private val customCatalog = ShazamKit.createCustomCatalog().apply {
        for (song in 1..2) {
            addReferenceSignature(StubServer.sign(excerpt(song, 0, 20, 16000), AudioSampleRateInHz.SAMPLE_RATE_16000),
                listOf(MediaItem.mediaItem(title = "Song $song")))
        }
    }

    @Before
    fun startServer() = StubServer.start()

    /**
     * A failed session creation ends as a ClassCastException in the cast below. The timestamp goes
     * into the signature, and the clock goes to the session.
     */
    private fun match(catalog: Catalog, pcm: ByteArray, rate: AudioSampleRateInHz, clock: Clock = b.a.a.a.e.WallClock(), timestamp: Long = 0) =
        runBlocking {
            val session = (b.a.a.a.h.d.a.SessionFactory.createSession(catalog, clock) as ShazamKitResult.Success).data
            session.match(StubServer.sign(pcm, rate, timestamp))
        }

    @Test
    fun customCatalogFindsTheSongAndOffsetAtAnotherRate() {
        val result = match(customCatalog, excerpt(2, 7, 6, 48000), AudioSampleRateInHz.SAMPLE_RATE_48000) as MatchResult.Match
        assertEquals("Song 2", result.matchedMediaItems.single().title)
        // The excerpt starts at second 7, so the offset may be off from 7000 ms by up to FRAME_MS.
        assertTrue(abs(result.matchedMediaItems[0].matchOffsetInMs!! - 7000) <= FRAME_MS)
        assertEquals(MatchResult.NoMatch, match(customCatalog, noise(6, 32000), AudioSampleRateInHz.SAMPLE_RATE_32000))
    }

    @Test
    fun predictedOffsetGrowsWithTheClock() {
        var now = 1000L
        // The signature timestamp of 1000 equals the clock at match time. At that point the
        // predicted offset is the match offset, and 2500 ms more on the clock adds 2500.
        val item = (match(customCatalog, excerpt(1, 4, 6, 16000), AudioSampleRateInHz.SAMPLE_RATE_16000, { now }, 1000)
            as MatchResult.Match).matchedMediaItems[0]
        assertEquals(item.matchOffsetInMs, item.predictedCurrentMatchOffset)
        now += 2500
        assertEquals(item.matchOffsetInMs!! + 2500, item.predictedCurrentMatchOffset)
    }

    @Test
    fun logSwitchTurnsTheLibraryLinesOnAndOff() {
        ShazamKit.allowLogs = true
        match(customCatalog, noise(3, 16000), AudioSampleRateInHz.SAMPLE_RATE_16000)
        assertTrue(ShadowLog.getLogsForTag("ShazamKit").isNotEmpty())
        // Clears the captured lines, so the check below sees only the second match.
        ShadowLog.reset()
        ShazamKit.allowLogs = false
        match(customCatalog, noise(3, 16000), AudioSampleRateInHz.SAMPLE_RATE_16000)
        assertTrue(ShadowLog.getLogsForTag("ShazamKit").isEmpty())
    }

    @Test
    fun shazamCatalogMatchesThroughTheServer() {
        // Locale.KOREA reaches the server's locale query and comes back as co=KR in the webURL.
        fun catalog(token: String) = ShazamKit.createShazamCatalog(object : DeveloperTokenProvider {
            override fun provideDeveloperToken() = DeveloperToken(token)
        }, Locale.KOREA)
        val item = (match(catalog(StubServer.token), excerpt(3, 10, 12, 32000), AudioSampleRateInHz.SAMPLE_RATE_32000)
            as MatchResult.Match).matchedMediaItems[0]
        assertEquals("Blue Lantern" to "Mira Sol", item.title to item.artist)
        assertEquals(10000f, item.matchOffsetInMs)
        // trackLength is pcm.size / 32 in StubServer. At 16 kHz and 2 bytes a sample that gives
        // milliseconds, so 28000 means song 3 lasts 28 s.
        assertTrue(item.webURL!!.query.endsWith("co=KR&offsetInMilliseconds=10000&trackLength=28000"))
        assertEquals(MatchResult.NoMatch, match(catalog(StubServer.token), noise(6, 44100), AudioSampleRateInHz.SAMPLE_RATE_44100))
        // Any token other than StubServer.token gets a 401 with "UNAUTHORIZED", which shows in the
        // result's string form.
        assertTrue(match(catalog(""), noise(6, 44100), AudioSampleRateInHz.SAMPLE_RATE_44100).toString().contains("UNAUTHORIZED"))
    }
}
