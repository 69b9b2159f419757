package com.sytavio.shazamkit

import app.recognition.AudioStartTimestamp

/**
 * Metadata for the matched media.
 *
 * This is similar to [MediaItem] but it contains extra properties such as match offset and frequencySkew
 */
class MatchedMediaItem(
    mediaItem: MediaItem,
    internal val speedSkew: Float? = null,
    val frequencySkew: Float? = null,
    /**
     * Offset in milliseconds into the original catalog track where the signature matched.
     */
    val matchOffsetInMs: Float? = null,
    // Reference used to extrapolate matchOffsetInMs to the current time.
    private val audioStartTimestamp: AudioStartTimestamp
) : MediaItem(
    mediaItem
) {

    /**
     * Predicted current offset in milliseconds into the original catalog track where the signature matched, i.e. [matchOffsetInMs], extrapolated using [audioStartTimestamp] at the time of method invocation
     */
    val predictedCurrentMatchOffset: Float? get() = matchOffsetInMs?.let { it - audioStartTimestamp.offsetFromNow() }

    /**
     * Compares two [MediaItems][MediaItem]
     *
     * @param other The reference object with which to compare.
     * @return `true` if this [MediaItem] is the same as the one specified, and `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // Equality covers the inherited attributes plus speedSkew, frequencySkew and
        // matchOffsetInMs. audioStartTimestamp is left out, so two items that differ only in it
        // are equal.
        if (this === other) return true
        // The exact-class check means this never equals a plain MediaItem with the same
        // attributes, which keeps equals symmetric with MediaItem.equals.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as MatchedMediaItem

        if (speedSkew != other.speedSkew) return false
        if (frequencySkew != other.frequencySkew) return false
        if (matchOffsetInMs != other.matchOffsetInMs) return false

        return true
    }

    /**
     * Generates a hash code associated with the current state of this [MediaItem].
     * Any two [MediaItems][MediaItem] that when compared with `equals` return `true`,
     * must generate the same hash code.
     *
     * @return hash code associated with the current state of this [MediaItem]
     */

    override fun hashCode(): Int {
        // This folds the same three fields over super.hashCode(), so equal items hash equally. A
        // null field contributes 0.
        var result = super.hashCode()
        result = 31 * result + (speedSkew?.hashCode() ?: 0)
        result = 31 * result + (frequencySkew?.hashCode() ?: 0)
        result = 31 * result + (matchOffsetInMs?.hashCode() ?: 0)
        return result
    }
}
