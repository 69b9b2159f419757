/*
 * Stand-in for the native audio fingerprint, which this project does not have: a plain feature
 * sequence, not the real algorithm. PCM (16-bit little-endian mono) is cut into frames of
 * FRAME_MS milliseconds, and each frame keeps one feature, the pitch in semitones (MIDI numbers)
 * that its zero crossings give, or -1 for a quiet frame. Frames are measured in time, not in
 * samples, so one song recorded at 16, 32, 44.1 or 48 kHz gives comparable signatures. [locate]
 * slides a query's features along a reference's and reports the offset where most of them agree.
 */
package b.a.a.a.h

import app.recognition.signature.SignatureSource
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.log2
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

const val FRAME_MS = 50
private const val QUIET_MEAN_SQUARE = 300.0 * 300.0
private const val MIN_AGREEMENT = 0.6f

/**
 * What ShazamKit.createSignatureGenerator runs: it hands out a generator for the rate.
 */
class CreateSignatureGenerator(private val rate: AudioSampleRateInHz) :
    suspend (CoroutineScope) -> ShazamKitResult<ShazamKitException, SignatureGenerator> {
    override suspend fun invoke(p1: CoroutineScope): ShazamKitResult<ShazamKitException, SignatureGenerator> =
        ShazamKitResult.Success(FingerprintGenerator(rate.hz))
}

/**
 * Keeps the audio appended to it; [generateSignature] with a size signs and keeps only the newest
 * that many bytes.
 */
class FingerprintGenerator(private val rate: Int) : SignatureSource {
    private var audio = ByteArrayOutputStream()
    private var timestamp = 0L

    @Synchronized
    override fun append(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long) {
        if (audio.size() == 0) timestamp = timestampInMs
        audio.write(data, 0, meaningfulLengthInBytes)
    }

    @Synchronized
    override fun generateSignature(): Signature {
        val pcm = audio.toByteArray()
        val frame = rate * FRAME_MS / 1000
        val features = IntArray(pcm.size / 2 / frame) { f ->
            var crossings = 0
            var energy = 0.0
            var last = 0
            for (i in 0 until frame) {
                val p = 2 * (f * frame + i)
                val sample = (pcm[p].toInt() and 0xff) or (pcm[p + 1].toInt() shl 8)
                if (i > 0 && (sample < 0) != (last < 0)) crossings++
                energy += sample.toDouble() * sample
                last = sample
            }
            // A tone of f Hz crosses zero 2 f times a second.
            if (crossings == 0 || energy / frame < QUIET_MEAN_SQUARE) -1
            else (12 * log2(crossings * 500.0 / FRAME_MS / 440) + 69).roundToInt()
        }
        return Signature(features, timestamp)
    }

    override suspend fun generateSignature(bufferSize: Long): Signature = synchronized(this) {
        val pcm = audio.toByteArray()
        val drop = (pcm.size - bufferSize).coerceAtLeast(0).toInt() and 1.inv()
        timestamp += drop * 1000L / (2 * rate)
        audio = ByteArrayOutputStream().apply { write(pcm, drop, pcm.size - drop) }
        generateSignature()
    }
}

/**
 * Where [query] lies in [reference]: the offset in milliseconds and the share of the query's
 * frames that agree there (within a semitone), or null when no offset reaches [MIN_AGREEMENT].
 */
fun locate(query: Signature, reference: Signature): Pair<Long, Float>? {
    val q = query.features
    val r = reference.features
    var best: Pair<Long, Float>? = null
    for (k in 0..r.size - q.size) {
        val agree = q.indices.count { q[it] >= 0 && r[k + it] >= 0 && abs(q[it] - r[k + it]) <= 1 }
        val share = agree.toFloat() / q.size
        if (share >= MIN_AGREEMENT && share > (best?.second ?: 0f)) best = k.toLong() * FRAME_MS to share
    }
    return best
}
