/*
 * Stand-in for the RoseWare app's content provider (another app on the device). An insert on
 * content://com.renmeren.roseware.RoseWareSharedProvider/<key> answers
 * content://…/<key>/<value>, with the values of stubs/roseware.properties. register() links it
 * at that authority under Robolectric, as the system links another app's provider.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.io.File
import java.util.Properties
import org.robolectric.Robolectric

class StubRoseWareProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.renmeren.roseware.RoseWareSharedProvider"
        val values = Properties().apply { File("stubs/roseware.properties").reader().use { load(it) } }

        fun register() {
            Robolectric.setupContentProvider(StubRoseWareProvider::class.java, AUTHORITY)
        }
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri =
        Uri.parse("content://$AUTHORITY/${uri.lastPathSegment}/${values.getProperty(uri.lastPathSegment, "")}")

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
