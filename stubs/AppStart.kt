/*
 * Host stand-in: runs the app under Robolectric as the system would, with the stand-ins up (the
 * servers of StubServer and the RoseWare provider). ShazamSearchService is started, so its
 * onCreate fetches the token, then MainActivity is launched; this prints what the screen shows
 * and saves a picture of it as target/screen.png. Not a test: run it with
 *   mvn test -Dtest=AppStart
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import com.renmeren.common.SharedPrefManager
import com.renmeren.roseshazam.service.ShazamSearchService
import com.renmeren.shazamSearch.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        StubServer.start()
        StubRoseWareProvider.register()
        Robolectric.buildService(ShazamSearchService::class.java).create().startCommand(0, 1)
        waitFor { SharedPrefManager.getShazamToken().isNotEmpty() }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runCatching { waitFor(60) { activity.mTitle.text.isNotEmpty() && activity.mBg.drawable != null } }
        val drawable = activity.mBg.drawable
        println("tv_title: \"${activity.mTitle.text}\"")
        println("iv_image: " + (drawable?.let { "${it.javaClass.simpleName} ${it.intrinsicWidth}x${it.intrinsicHeight}" } ?: "no drawable"))
        val view = activity.window.decorView
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screen.png")
    }
}
