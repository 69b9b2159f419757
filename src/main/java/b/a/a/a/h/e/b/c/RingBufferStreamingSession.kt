/*
 * Runs continuous recognition over a ring buffer of fixed-capacity audio chunks. matchStream is
 * the writer: it fills the next slot and then publishes it. Collecting recognitionResults stores
 * the producer scope and calls start. The loop in start pulls chunks through fetchChunk into one
 * FingerprintGenerator, signs the newest WINDOW_MS of audio through the catalog session in
 * awaitMatch, and sends each result. Cancelling the collection calls stop, which closes the ring
 * so that blocked reads throw and the loop ends.
 */
package b.a.a.a.h.e.b.c

import app.recognition.match.AudioSample
import app.recognition.match.ChunkSource
import app.recognition.match.MatchSource
import app.recognition.ringbuffer.AudioChunk
import app.recognition.ringbuffer.ByteCopier
import app.recognition.ringbuffer.Controller
import app.recognition.ringbuffer.ItemFactory
import app.recognition.ringbuffer.RingBuffer
import app.recognition.ringbuffer.RingBufferReader
import b.a.a.a.h.FingerprintGenerator
import b.a.a.a.h.d.a.SessionFactory
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.StreamingSession
import java.io.ByteArrayOutputStream
import java.nio.BufferUnderflowException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is the length of audio each match signs; awaitMatch turns it into bytes of 16-bit mono PCM.
 */
private const val WINDOW_MS = 8000L
/**
 * This gap between matches is measured by chunk timestamps, not by elapsed time.
 */
private const val STEP_MS = 3000L

/**
 * The streaming session. Fed chunks go into a ring buffer; collecting [recognitionResults] starts
 * a loop that reads them, and after every [STEP_MS] of audio matches the newest [WINDOW_MS]
 * against the catalog and sends the result.
 */
class RingBufferStreamingSession(catalog: Catalog, private val rate: AudioSampleRateInHz, private val readBufferSize: Int) :
    StreamingSession, ItemFactory<AudioChunk>, ByteCopier, ChunkSource, MatchSource, Controller {

    companion object {
        fun create(catalog: Catalog, rate: AudioSampleRateInHz, readBufferSize: Int): ShazamKitResult<ShazamKitException, StreamingSession> =
            ShazamKitResult.Success(RingBufferStreamingSession(catalog, rate, readBufferSize))
    }

    /**
     * The ring has room for two windows of full chunks, plus two slots. At 44.1 kHz with 4410-byte
     * chunks that is 4·8000·44100/1000/4410 + 2 = 322 slots, about 16 s of audio.
     */
    private val ring = RingBuffer(this, (4 * WINDOW_MS * rate.hz / 1000 / readBufferSize).toInt() + 2)
    private val reader = RingBufferReader(ring)
    private val generator = FingerprintGenerator(rate.hz)
    private val session = SessionFactory.create(catalog)
    /**
     * recognitionResults sets this before it calls start. start uses it, so calling start first
     * throws.
     */
    private lateinit var results: ProducerScope<MatchResult>

    override fun newItem() = AudioChunk(readBufferSize)

    override fun copy(src: ByteArray, srcStart: Int, dst: ByteArray, dstStart: Int, size: Int) =
        System.arraycopy(src, srcStart, dst, dstStart, size)

    override fun matchStream(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long) {
        // The slot is the write count modulo the ring size, so a writer that outruns the reader
        // overwrites the oldest chunk.
        val chunk = ring.arr[(ring.writtenCount.get() % ring.size).toInt()] as AudioChunk
        copy(data, 0, chunk.data, 0, meaningfulLengthInBytes)
        chunk.length = meaningfulLengthInBytes
        chunk.timestamp = timestampInMs
        // The count goes up only after the slot holds its data, length and timestamp, so a reader
        // woken for this count finds the slot already filled.
        ring.writtenCount.incrementAndGet()
        ring.wakeWaiters()
    }

    override fun recognitionResults(): Flow<MatchResult> = channelFlow {
        results = this
        start()
        awaitClose { stop() }
    }

    /**
     * Reads chunks until one recorded at [waitTill] or later. A reader overtaken by the writer
     * skips to the newer half of the ring; a paused one waits for [setActive].
     */
    override suspend fun fetchChunk(waitTill: Long): AudioSample = withContext(Dispatchers.IO) {
        val out = ByteArrayOutputStream()
        var start = 0L
        var chunk: AudioChunk?
        do {
            chunk = try {
                reader.next()
            } catch (e: BufferUnderflowException) {
                reader.seek(ring.size / 2L)
                null
            } catch (e: InterruptedException) {
                // A closed ring ends the loop by rethrowing. Otherwise the interruption is a
                // pause, polled every 100 ms until setActive seeks the reader again.
                if (!ring.open) throw e
                delay(100)
                null
            }
            if (chunk != null) {
                if (out.size() == 0) start = chunk.timestamp
                out.write(chunk.data, 0, chunk.length)
            }
        } while (chunk == null || chunk.timestamp < waitTill)
        AudioSample(out.toByteArray(), start)
    }

    /**
     * The byte budget is WINDOW_MS·2·rate/1000. At 44.1 kHz that is 8000·2·44100/1000 = 705600
     * bytes, and the generator drops everything older before it signs.
     */
    override suspend fun awaitMatch(): MatchResult =
        session.match(generator.generateSignature(WINDOW_MS * 2 * rate.hz / 1000))

    override fun start() {
        results.launch(Dispatchers.IO) {
            try {
                val first = fetchChunk(Long.MIN_VALUE)
                generator.append(first.data, first.data.size, first.timestamp)
                // A first chunk at 1000 ms gives matches once chunks stamped 4000, 7000 and so on
                // have been read.
                var waitTill = first.timestamp + STEP_MS
                while (true) {
                    val sample = fetchChunk(waitTill)
                    generator.append(sample.data, sample.data.size, sample.timestamp)
                    // send suspends until the collector takes the result, so a slow collector also
                    // slows reading.
                    results.send(awaitMatch())
                    waitTill += STEP_MS
                }
            } catch (e: InterruptedException) {
                // stop() closed the ring.
            }
        }
    }

    /**
     * Pausing moves the ring to a new generation, which ends the reader's reads; resuming seeks
     * the reader to the newest chunk in that generation.
     */
    override fun setActive(active: Boolean) {
        if (active) reader.seek(0) else ring.generation++
    }

    override fun stop() {
        // The ring is closed before waking, so every waiting read throws InterruptedException,
        // which the start loop treats as its end.
        ring.open = false
        ring.wakeWaiters()
    }
}
