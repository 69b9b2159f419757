package app.recognition.catalog

import app.recognition.Clock
import app.recognition.AudioStartTimestamp
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.Signature

/**
 * The session a catalog gets: it matches signatures against [catalog], dating their audio with
 * [clock].
 */
class CatalogSession(override val catalog: Catalog, private val clock: Clock) : Session {
    override suspend fun match(signature: Signature): MatchResult =
        catalog.match(signature, AudioStartTimestamp(signature.timestamp, clock)).also { b.a.a.a.g.LibraryLog.d("match: $it") }
}
