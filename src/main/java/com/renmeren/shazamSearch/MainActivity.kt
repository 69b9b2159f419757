/*
 * Identifies a bundled audio clip against the Shazam catalog and shows the matching track.
 * onCreate binds the title and image views, then starts a background coroutine that reads the
 * asset into bytes through inputStreamToByteArray, turns them into a signature and matches it in a
 * session whose catalog takes its token from the nested developer provider. The result goes back
 * to the main thread, where a match sets the title and loads the artwork with Glide. The views
 * must be bound before the coroutine starts, because the main-thread block writes to them.
 */
package com.renmeren.shazamSearch

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.renmeren.common.SharedPrefManager
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.DeveloperToken
import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitResult

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    lateinit var mTitle: TextView
    lateinit var mBg: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mTitle = findViewById(R.id.tv_title)
        mBg = findViewById(R.id.iv_image)

        // GlobalScope has no dispatcher of its own, so this block runs on Dispatchers.Default and
        // keeps the asset read and the suspending match off the main thread.
        GlobalScope.launch {
            /**
             * 現在サンプルデータで検索するようにしています。
             * ・sampleRate = AudioSampleRateInHz.SAMPLE_RATE_44100
             */
            val audioStream = resources.assets.open("test_1ch.pcm")
            val audioBar = audioStream.use { inputStreamToByteArray(it) }!!
            val sampleRate = AudioSampleRateInHz.SAMPLE_RATE_44100
            val signatureGenerator = (ShazamKit.createSignatureGenerator(sampleRate) as ShazamKitResult.Success).data
            signatureGenerator.append(audioBar, 882000, System.currentTimeMillis())
            val shazamSignature = signatureGenerator.generateSignature()

            val catalog = ShazamKit.createShazamCatalog(developer(), Locale.KOREA)
            val session = (ShazamKit.createSession(catalog) as ShazamKitResult.Success).data
            val result = session.match(shazamSignature)
            // Views may only be touched on the main thread, so the result is moved there before
            // the screen is updated.
            launch(Dispatchers.Main) {
                // Only a Match result changes the screen: its first media item supplies both the
                // title and the artwork. Any other result leaves the screen as it is.
                val matchMedia = ((result as? MatchResult.Match) ?: return@launch).matchedMediaItems[0]
                mTitle.text = matchMedia.title
                Glide.with(this@MainActivity).load(matchMedia.artworkURL).into(mBg)
            }
        }
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes. Returns null only when a read
     * throws IOException, after printing the stack trace.
     */
    fun inputStreamToByteArray(inputStream: InputStream): ByteArray? {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var bytesRead: Int
        try {
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
            }
            val bytes = output.toByteArray()
            output.close()
            return bytes
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    class developer: DeveloperTokenProvider{
        override fun provideDeveloperToken(): DeveloperToken {
            return DeveloperToken(SharedPrefManager.getShazamToken())
        }

    }
}
