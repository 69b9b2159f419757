/*
 * Recognizes a recorded PCM sample with ShazamKit and reports the outcome as a broadcast. A bound
 * client calls startSearch through the IShazamSearchService stub. A GlobalScope coroutine then
 * reads the sample file, builds a signature, matches it against a catalog, and on the main thread
 * stores the first matched item in mData before broadcasting its details. The title, artist,
 * artwork and time getters all read mData, so they need a stored match first. onCreate,
 * onStartCommand, a connectivity receiver and an UNAUTHORIZED match result each request a new
 * token through RoseMemberCall when the network allows.
 */
package com.renmeren.roseshazam.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.IBinder
import com.renmeren.common.Define
import com.renmeren.common.Logs
import com.renmeren.common.SharedPrefManager
import com.renmeren.common.Util
import com.renmeren.network.RoseMemberCall
import com.renmeren.roseshazam.IShazamSearchService
import com.renmeren.shazamSearch.MainActivity
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.SignatureGenerator
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShazamSearchService : Service() {
    val TAG = "ShazamSearchService"

    /**
     * Set to the service itself in onCreate; every broadcast and network check in this class goes
     * through it.
     */
    var mContext: Context? = null
    private var mBinder = ServiceStub()
    /**
     * Last connectivity state the receiver recorded; it stays UNKNOWN until a broadcast arrives
     * while an active network exists.
     */
    private var mNetworkInfo = NetworkInfo.State.UNKNOWN
    /**
     * Holds the first item of the latest match; reading it before any match is stored throws,
     * since it is lateinit.
     */
    lateinit var mData: MatchedMediaItem

    /**
     * Inner class, so the binder methods share mData and mContext with the service; onBind returns
     * the single instance.
     */
    inner class ServiceStub : IShazamSearchService.Stub() {
        /**
         * Returns at once; the outcome arrives later as an ACTION_NOTI_SHAZAM_RESULT broadcast.
         */
        override fun startSearch(sampler: Int, sample_rate: Int) {
            GlobalScope.launch {
                // The index is appended after "sampler_0", so sampler 3 reads sampler_03.pcm and
                // sampler 12 reads sampler_012.pcm under external storage.
                val fis = FileInputStream(Environment.getExternalStorageDirectory().absolutePath + "/sampler_0" + sampler + ".pcm")
                // use closes the stream; the helper returns null after an IOException, and !! then
                // throws inside the coroutine.
                val bytes = fis.use { inputStreamToByteArray(it) }!!

                // Any rate other than 16000, 32000 or 48000 falls to 44100; for example 22050
                // gives SAMPLE_RATE_44100 paired with 1058400, the value handed to append.
                val defaultSampleRate = when (sample_rate) {
                    16000 -> AudioSampleRateInHz.SAMPLE_RATE_16000 to 384000
                    32000 -> AudioSampleRateInHz.SAMPLE_RATE_32000 to 768000
                    48000 -> AudioSampleRateInHz.SAMPLE_RATE_48000 to 1152000
                    else -> AudioSampleRateInHz.SAMPLE_RATE_44100 to 1058400
                }
                val signatureGenerator = (ShazamKit.createSignatureGenerator(defaultSampleRate.first) as ShazamKitResult.Success<SignatureGenerator>).data

                // byte array to signature
                signatureGenerator.append(bytes, defaultSampleRate.second, System.currentTimeMillis())
                val signature = signatureGenerator.generateSignature()

                // Create a catalog for recognition
                val catalog = ShazamKit.createShazamCatalog(MainActivity.developer(), Locale.US)
                // Create a session for recognition
                val result = ShazamKit.createSession(catalog)
                val session : Session = (result as ShazamKitResult.Success<Session>).data
                // Without a dispatcher argument, GlobalScope.launch runs this on
                // Dispatchers.Default, off the main thread.
                val matchResult = session.match(signature)

                launch(Dispatchers.Main) {
                    Logs.d(TAG, ">>>  matchResult = ${matchResult}")
                    if (matchResult is MatchResult.Match) {
                        // Assigned before the Intent is built, because the getters in the extras
                        // read it.
                        mData = matchResult.matchedMediaItems[0]
                        mContext?.sendBroadcast(Intent().setAction(Define.ACTION_NOTI_SHAZAM_RESULT)
                                .putExtra("result", true)
                                .putExtra("seq", sampler)
                                .putExtra("title", getTitle())
                                .putExtra("artist", getArtist())
                                .putExtra("albumArt", getAlbumArtUrl())
                                .putExtra("time", getTime()))
                    } else {
                        // The failure broadcast carries only result=false, with no seq extra.
                        mContext?.sendBroadcast(Intent().setAction(Define.ACTION_NOTI_SHAZAM_RESULT).putExtra("result", false))
                        Logs.d("TAG", ">>>  matchResult = fail!!!   shazamToken: ${SharedPrefManager.getShazamToken()}")
                        // The check searches the result's string form; a token is requested only
                        // when Util reports the network as available.
                        if (matchResult.toString().contains("UNAUTHORIZED")) {                            // shazam token error
                            if (Util.isNetworkState(mContext!!)) {
                                RoseMemberCall.getShazamToken(null)
                            }
                        }
                    }
                }
            }
        }

        override fun getTitle(): String? {
            return mData.title.toString()
        }

        override fun getArtist(): String? {
            return mData.artist.toString()
        }

        override fun getAlbumArtUrl(): String? {
            return mData.artworkURL.toString()
        }

        /**
         * Has no override, so it is not reachable through the binder interface. Example: a query
         * of "offsetInMilliseconds=30000&trackLength=180000" gives 180000 - 30000 = 150000. The
         * method returns -1 when there is no URL or query, or when either parameter is missing.
         */
        fun getTime(): Long? {
            var offset: String? = null
            var length: String? = null
            mData.webURL?.query?.split("&")?.let { res ->
                for (loop in res) {
                    if (loop.startsWith("offsetInMilliseconds")) {
                        // Takes any parameter whose name starts with this prefix; a later match
                        // overwrites an earlier one.
                        offset = loop.replace("offsetInMilliseconds=", "")
                    }
                    if (loop.startsWith("trackLength")) {
                        length = loop.replace("trackLength=", "")
                    }
                }
            }

            if (offset == null || length == null) {
                return -1
            }
            // toLong throws when a value is not numeric.
            return length!!.toLong() - offset!!.toLong()
        }

    }

    override fun onCreate() {
        super.onCreate()
        Logs.d(TAG, "onCreate")
        mContext = this

        // The restart broadcast comes before receiver registration and the token request.
        mContext?.sendBroadcast(Intent().setAction(Define.SHAZAM_SERVICE_RESTART))
        registerReceiver()
        if (Util.isNetworkState(mContext!!)) {
            RoseMemberCall.getShazamToken(null)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logs.d(TAG, "onStartCommand")
        mContext?.sendBroadcast(Intent().setAction(Define.SHAZAM_SERVICE_RESTART))
        if (Util.isNetworkState(mContext!!)) {
            RoseMemberCall.getShazamToken(null)
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // broadcast and token request again.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration done in onCreate.
        unregisterReceiver(mIntentReceiver)
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mIntentReceiver, filter)
    }

    private val mIntentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                // A broadcast with no active network leaves mNetworkInfo unchanged.
                if (networkInfo != null) {
                    // The first connectivity broadcast only records the live state. The token is
                    // fetched only on a later broadcast, so the broadcast that follows
                    // registration does not repeat the fetch done in onCreate.
                    if (mNetworkInfo == NetworkInfo.State.UNKNOWN) {
                        mNetworkInfo = networkInfo.state
                    } else {
                        // This stores the live state, and fetches only while it is CONNECTED.
                        mNetworkInfo = networkInfo.state
                        if (networkInfo.state == NetworkInfo.State.CONNECTED) RoseMemberCall.getShazamToken(null)
                    }
                }
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The caller owns the input
     * stream and closes it.
     */
    fun inputStreamToByteArray(inputStream: InputStream): ByteArray? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024) // 데이터 전송을 위한 임시 버퍼
        var bytesRead: Int

        try {
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }

            // ByteArrayOutputStream에서 바이트 배열로 변환
            val byteArray = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()
            return byteArray
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached only after an IOException, which has already been printed.
        return null
    }
}
