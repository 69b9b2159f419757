/*
 * Host stand-in: a client app of ShazamSearchService under Robolectric, with the stand-ins up. It
 * binds the service, and for each file:rate of -Dfiles (16-bit mono PCM, at least 12 seconds)
 * copies the file to external storage as sampler_0N.pcm (N counting from 1), calls
 * startSearch(N, rate) through IShazamSearchService and prints the broadcast it gets, then what
 * the getters answer. Not a test: run it with
 *   mvn test -Dtest=ServiceStart -Dfiles=stubs/catalog/song2.pcm:16000
 */
package stubs

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import com.renmeren.common.SharedPrefManager
import com.renmeren.roseshazam.IShazamSearchService
import com.renmeren.roseshazam.service.ShazamSearchService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ServiceStart {
    @Test
    fun run() {
        StubServer.start()
        StubRoseWareProvider.register()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ShazamSearchService::class.java)
        val binder = Robolectric.buildService(ShazamSearchService::class.java, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, binder)
        waitFor { SharedPrefManager.getShazamToken().isNotEmpty() }

        var service: IShazamSearchService? = null
        app.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) { service = IShazamSearchService.Stub.asInterface(binder) }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        waitFor { service != null }

        var result: Intent? = null
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { result = intent }
        }, IntentFilter("com.renmeren.common.ACTION_NOTI_SHAZAM"), Context.RECEIVER_EXPORTED)

        System.getProperty("files").orEmpty().split(",").filter { it.isNotBlank() }.forEachIndexed { index, file ->
            val sampler = index + 1
            val rate = file.substringAfterLast(":").toInt()
            File(file.substringBeforeLast(":")).copyTo(File(Environment.getExternalStorageDirectory(), "sampler_0$sampler.pcm"), true)
            result = null
            service!!.startSearch(sampler, rate)
            runCatching { waitFor(60) { result != null } }
            val extras = result?.extras
            println("$file: " + (extras?.keySet()?.sorted()?.joinToString { "$it=${extras.get(it)}" } ?: "no broadcast"))
        }
        println("getTitle: ${runCatching { service!!.title }.getOrElse { it.toString() }}")
        println("getArtist: ${runCatching { service!!.artist }.getOrElse { it.toString() }}")
        println("getAlbumArtUrl: ${runCatching { service!!.albumArtUrl }.getOrElse { it.toString() }}")
    }
}
