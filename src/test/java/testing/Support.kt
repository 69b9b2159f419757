package testing

import android.os.Looper
import java.io.File
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf

/** [seconds] of a stand-in catalog song (16 kHz) from [fromSec], resampled to [rate] Hz. */
fun excerpt(song: Int, fromSec: Int, seconds: Int, rate: Int): ByteArray {
    val pcm = File("stubs/catalog/song$song.pcm").readBytes()
    fun at(i: Int) = (pcm[2 * i].toInt() and 0xff) or (pcm[2 * i + 1].toInt() shl 8)
    val out = ByteArray(2 * seconds * rate)
    for (i in 0 until seconds * rate) {
        val pos = fromSec * 16000 + i * 16000.0 / rate
        val j = pos.toInt()
        val s = (at(j) + (at(minOf(j + 1, pcm.size / 2 - 1)) - at(j)) * (pos - j)).toInt()
        out[2 * i] = s.toByte()
        out[2 * i + 1] = (s shr 8).toByte()
    }
    return out
}

/** [seconds] of white noise at [rate] Hz: audio that no catalog holds. */
fun noise(seconds: Int, rate: Int) = Random(5).nextBytes(2 * seconds * rate)

/** Runs the main looper until [done], for at most [seconds]. */
fun waitFor(seconds: Int = 30, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
