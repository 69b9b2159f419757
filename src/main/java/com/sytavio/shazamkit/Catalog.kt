package com.sytavio.shazamkit

import app.recognition.AudioStartTimestamp

/**
 * What a [Session] matches signatures against: the Shazam catalog or a [CustomCatalog].
 */
public abstract class Catalog internal constructor() {
    /**
     * Matches [signature], whose audio began at [audioStart].
     */
    internal abstract suspend fun match(signature: Signature, audioStart: AudioStartTimestamp): MatchResult
}

/**
 * A catalog of the caller's own reference signatures.
 */
public abstract class CustomCatalog internal constructor() : Catalog() {
    /**
     * Adds a reference signature and the media items that a match of it reports.
     */
    public abstract fun addReferenceSignature(signature: Signature, mediaItems: List<MediaItem>)
}
