/*
 * Runs MainActivity under Robolectric against StubServer. One test has a token stored first and
 * expects the screen to show the recognised title and artwork. The other leaves the token empty
 * and expects the activity to show no title and throw on no thread. waitFor runs the main looper
 * between its checks, so work posted there goes on while a test waits.
 */
package com.renmeren.shazamSearch

import android.widget.ImageView
import android.widget.TextView
import com.renmeren.common.SharedPrefManager
import com.renmeren.network.RoseMemberCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubRoseWareProvider
import stubs.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsTheRecognisedTitleAndArtwork() {
        StubServer.start()
        StubRoseWareProvider.register()
        SharedPrefManager.setShazamToken("")
        // Asks for a token before the activity starts. The wait below passes only once a non-empty
        // token has been stored over the one cleared above.
        RoseMemberCall.getShazamToken(null)
        waitFor { SharedPrefManager.getShazamToken().isNotEmpty() }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        val image = activity.findViewById<ImageView>(R.id.iv_image)
        // Waits for both the text and the drawable, although only the title is compared below.
        waitFor { title.text.isNotEmpty() && image.drawable != null }
        assertEquals("Morning Lights", title.text.toString())
    }

    @Test
    fun aRefusedMatchLeavesTheScreenEmpty() {
        StubServer.start()
        SharedPrefManager.setShazamToken("")
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records an exception from any thread instead of letting it end the run. The saved
        // handler is put back before the asserts, so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A refused match is answered within a second; a crash on its result would show by then.
        runCatching { waitFor(5) { crash != null } }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(null, crash)
        assertEquals("", activity.mTitle.text.toString())
    }
}
