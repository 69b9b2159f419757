/*
 * Tests the search service through its AIDL binder. Creating the service broadcasts a restart
 * notice and fetches the token, and connectivity changes fetch it again. A search reads a stored
 * PCM file and answers with a result broadcast. A refused token is renewed, and the generated
 * proxy falls back to a default implementation. Broadcasts are read from Robolectric's record of
 * sent intents.
 */
package com.renmeren.roseshazam

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import com.renmeren.common.SharedPrefManager
import com.renmeren.roseshazam.service.ShazamSearchService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubRoseWareProvider
import stubs.StubServer
import testing.excerpt
import testing.noise
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ShazamSearchServiceTest {
    private val broadcasts get() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents

    @Before
    fun standIns() {
        StubServer.start()
        StubRoseWareProvider.register()
    }

    /** Creates the service (its onCreate fetches the token) and binds it as a client does. */
    private fun bind(): IBinder {
        // onCreate starts the token fetch. waitFor holds until a token is stored, so searches
        // after bind carry a token.
        val binder = Robolectric.buildService(ShazamSearchService::class.java).create().get().onBind(Intent())
        waitFor { SharedPrefManager.getShazamToken().isNotEmpty() }
        return binder
    }

    /** Stores [pcm] as sampler_0[sampler].pcm, searches it and answers the result broadcast. */
    private fun search(service: IShazamSearchService, sampler: Int, pcm: ByteArray, rate: Int): Intent {
        // The file name pads the sampler number with 0, so sampler 1 reads sampler_01.pcm from
        // external storage.
        File(Environment.getExternalStorageDirectory(), "sampler_0$sampler.pcm").writeBytes(pcm)
        // Clearing first ensures the broadcast found below belongs to this search.
        broadcasts.clear()
        service.startSearch(sampler, rate)
        waitFor { broadcasts.any { it.action == "com.renmeren.common.ACTION_NOTI_SHAZAM" } }
        return broadcasts.first { it.action == "com.renmeren.common.ACTION_NOTI_SHAZAM" }
    }

    @Test
    fun lifecycleAnnouncesFetchesTheTokenAndUnregisters() {
        SharedPrefManager.setShazamToken("")
        broadcasts.clear()
        val controller = Robolectric.buildService(ShazamSearchService::class.java).create()
        waitFor { SharedPrefManager.getShazamToken().isNotEmpty() }
        assertTrue(broadcasts.any { it.action == "com.renmeren.common.SHAZAM_SERVICE_RESTART" })

        // The first connectivity broadcast only records the connection; the next one fetches.
        SharedPrefManager.setShazamToken("")
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling the main looper delivers the broadcast. The sleep gives a fetch time to happen,
        // so a still-empty token shows that none was made.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        assertEquals("", SharedPrefManager.getShazamToken())
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { SharedPrefManager.getShazamToken() == StubServer.token }

        // Destroying the service must unregister the connectivity receiver; the check looks at
        // every receiver still registered.
        controller.destroy()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .none { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) })
    }

    @Test
    fun searchThroughTheBinderBroadcastsTheSong() {
        val binder = bind()
        // In the same process, asInterface returns the binder itself, so calls skip parceling.
        assertSame(binder, IShazamSearchService.Stub.asInterface(binder))
        // A binder of another process: asInterface wraps it in a Proxy.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = binder.transact(code, data, reply, flags)
        }
        val proxy = IShazamSearchService.Stub.asInterface(remote)
        assertNotSame(binder, proxy)

        val found = search(proxy, 1, excerpt(2, 5, 12, 48000), 48000)
        assertEquals(listOf(true, 1, "Harbor Walk", "The Tin Sparrows", "http://127.0.0.1:8990/artwork/2.png", 17000L),
            listOf("result", "seq", "title", "artist", "albumArt", "time").map { found.extras!!.get(it) })
        // The getters are expected to report the song found by the last search.
        assertEquals(listOf("Harbor Walk", "The Tin Sparrows", "http://127.0.0.1:8990/artwork/2.png"),
            listOf(proxy.title, proxy.artist, proxy.albumArtUrl))
        // Noise finds nothing, so result is false.
        assertEquals(false, search(proxy, 2, noise(12, 16000), 16000).getBooleanExtra("result", true))
    }

    @Test
    fun refusedTokenIsRenewedForTheNextSearch() {
        val service = IShazamSearchService.Stub.asInterface(bind())
        // Clearing the token makes the next search fail. The service is expected to fetch a new
        // token, and the same audio then matches.
        SharedPrefManager.setShazamToken("")
        assertEquals(false, search(service, 3, excerpt(1, 3, 12, 16000), 16000).getBooleanExtra("result", true))
        waitFor { SharedPrefManager.getShazamToken().isNotEmpty() }
        assertEquals("Morning Lights", search(service, 3, excerpt(1, 3, 12, 16000), 16000).getStringExtra("title"))
    }

    @Test
    fun proxyFallsBackToTheDefaultImpl() {
        IShazamSearchService.Stub.setDefaultImpl(object : IShazamSearchService.Default() {
            override fun getTitle() = "default"
        })
        // A plain Binder does not handle the call, so the proxy's transact returns false and the
        // generated code calls the default implementation instead.
        assertEquals("default", IShazamSearchService.Stub.asInterface(Binder()).title)
    }
}
