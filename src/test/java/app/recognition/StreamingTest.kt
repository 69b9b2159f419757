/*
 * Tests the streaming session end to end against a custom catalog. It also tests the ring buffer's
 * read rules directly: when reads underflow, block and wake, and when they end because of a new
 * generation or a closed ring.
 */
package app.recognition

import app.recognition.ringbuffer.AudioChunk
import app.recognition.ringbuffer.ItemFactory
import app.recognition.ringbuffer.RingBuffer
import app.recognition.ringbuffer.RingBufferReader
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitResult
import java.nio.BufferUnderflowException
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import testing.excerpt
import testing.noise

@RunWith(RobolectricTestRunner::class)
class StreamingTest {
    private fun firstResult(pcm: ByteArray): MatchResult = runBlocking {
        val catalog = ShazamKit.createCustomCatalog()
        // The reference is signed at 16 kHz while the query streams at 44.1 kHz. Frames are
        // measured in time, so the two signatures still line up.
        catalog.addReferenceSignature(StubServer.sign(excerpt(1, 0, 25, 16000), AudioSampleRateInHz.SAMPLE_RATE_16000),
            listOf(MediaItem.mediaItem(title = "Song 1")))
        val rate = AudioSampleRateInHz.SAMPLE_RATE_44100
        val session = (ShazamKit.createStreamingSession(catalog, rate, 4410) as ShazamKitResult.Success).data
        // Each 4410-byte chunk is 2205 samples, 50 ms at 44.1 kHz, so timestamps step by 50 from
        // 1000. All the audio is fed before collection starts.
        for (i in 0 until pcm.size / 4410) session.matchStream(pcm.copyOfRange(i * 4410, i * 4410 + 4410), 4410, 1000L + i * 50)
        withTimeout(20000) { session.recognitionResults().first() }
    }

    @Test
    fun chunksOfAKnownSongMatchIt() {
        assertEquals("Song 1", (firstResult(excerpt(1, 2, 20, 44100)) as MatchResult.Match).matchedMediaItems[0].title)
        assertEquals(MatchResult.NoMatch, firstResult(noise(10, 44100)))
    }

    @Test
    fun ringBufferRules() {
        val ring = RingBuffer(ItemFactory { AudioChunk(4) }, 4)
        ring.writtenCount.set(10)
        // With 10 chunks written into 4 slots, only counts 6 to 9 remain. So reading 5 underflows,
        // and reading 6 gives slot 6 % 4 = 2.
        assertThrows(BufferUnderflowException::class.java) { ring.read(5) }
        assertSame(ring.arr[2], ring.read(6))

        var read: AudioChunk? = null
        // Count 10 is not written yet, so this read blocks until the count reaches 11 and waiters
        // are woken. It then returns slot 10 % 4 = 2.
        val blocked = thread { read = ring.read(10) }
        Thread.sleep(100)
        assertTrue(blocked.isAlive)
        ring.writtenCount.set(11)
        ring.wakeWaiters()
        blocked.join(2000)
        assertSame(ring.arr[2], read)

        val reader = RingBufferReader(ring)
        // A new generation makes the reader's next read throw. After seek(1) the reader returns
        // slot 2 again.
        ring.generation++
        assertThrows(InterruptedException::class.java) { reader.next() }
        reader.seek(1)
        assertSame(ring.arr[2], reader.next())

        var interrupted = false
        val waiting = thread { interrupted = runCatching { ring.read(20) }.exceptionOrNull() is InterruptedException }
        Thread.sleep(100)
        // Closing the ring and waking waiters interrupts a read blocked at count 20.
        ring.open = false
        ring.wakeWaiters()
        waiting.join(2000)
        assertTrue(interrupted)
    }
}
