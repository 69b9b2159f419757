package com.sytavio.shazamkit.internal.catalog.custom

import app.recognition.AudioStartTimestamp
import b.a.a.a.e.f.d
import b.a.a.a.e.f.g.c
import b.a.a.a.h.locate
import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.Signature
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A [CustomCatalog] held in memory: a match is the reference the query agrees with best, reported
 * with the reference's media items and where in it the query lies. Of the constructor values only
 * [matchDispatcher] takes part in matching.
 */
internal class InMemoryCustomCatalog(
    val maxQueryDurationInMs: Long,
    val maxReferences: Int,
    val inflater: GZipBasedCustomCatalogInflater,
    val d: d,
    val ioDispatcher: CoroutineDispatcher,
    private val matchDispatcher: CoroutineDispatcher,
    val c: c
) : CustomCatalog() {
    private val references = CopyOnWriteArrayList<Pair<Signature, List<MediaItem>>>()

    override fun addReferenceSignature(signature: Signature, mediaItems: List<MediaItem>) {
        references.add(signature to mediaItems)
    }

    override suspend fun match(signature: Signature, audioStart: AudioStartTimestamp): MatchResult = withContext(matchDispatcher) {
        val best = references.mapNotNull { (reference, items) -> locate(signature, reference)?.let { it to items } }
            .maxByOrNull { it.first.second }
            ?: return@withContext MatchResult.NoMatch
        MatchResult.Match(best.second.map {
            MatchedMediaItem(it, matchOffsetInMs = best.first.first.toFloat(), audioStartTimestamp = audioStart)
        })
    }
}
