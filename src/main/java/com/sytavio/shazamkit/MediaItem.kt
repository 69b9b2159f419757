package com.sytavio.shazamkit

import java.net.URL

/**
 * Metadata for the media.
 */
public open class MediaItem(parameters: Map<String, Any?>) {

    @JvmField
    public val attributes: Map<String, Any?> = parameters

    /** For internal use only.*/
    internal companion object {
        /**
         * These strings are the map keys every getter and get(key) look up. Renaming one hides
         * existing values from its getter.
         */
        const val SHAZAM_ID = "sh_shazamID"
        const val TITLE = "sh_title"
        const val SUBTITLE = "sh_subtitle"
        const val ARTIST = "sh_artist"
        const val WEB_URL = "sh_webURL"
        const val APPLE_MUSIC_URL = "sh_appleMusicURL"
        const val APPLE_MUSIC_ID = "sh_appleMusicID"
        const val ARTWORK_URL = "sh_artworkURL"
        const val VIDEO_URL = "sh_videoURL"
        const val GENRES = "sh_genres"
        const val EXPLICIT_CONTENT = "sh_explicitContent"
        const val ISRC_CODE = "sh_isrc"


        /**
         * Builds a MediaItem from typed values. genres defaults to an empty list rather than null,
         * so it is always stored.
         */
        internal fun mediaItem(
            shazamID: String? = null,
            title: String? = null,
            subtitle: String? = null,
            artist: String? = null,
            webURL: URL? = null,
            appleMusicURL: URL? = null,
            appleMusicID: String? = null,
            artworkURL: URL? = null,
            videoURL: URL? = null,
            genres: List<String> = emptyList(),
            explicitContent: Boolean? = null,
            isrc: String? = null
        ) = mapOf(
            SHAZAM_ID to shazamID,
            TITLE to title,
            SUBTITLE to subtitle,
            ARTIST to artist,
            WEB_URL to webURL,
            APPLE_MUSIC_URL to appleMusicURL,
            APPLE_MUSIC_ID to appleMusicID,
            ARTWORK_URL to artworkURL,
            VIDEO_URL to videoURL,
            GENRES to genres,
            EXPLICIT_CONTENT to explicitContent,
            ISRC_CODE to isrc
        ).mapNotNull {
           // Null values are dropped, so an absent field is missing from the map rather than
           // mapped to null. For example, with only title = "X" given, the map holds sh_title and
           // sh_genres (an empty list).
           it.value?.let { value -> Pair(it.key, value) }
        }.toMap().let(::MediaItem)
    }

    /** Constructor used by [MatchedMediaItem] to make a copy.*/
    constructor(mediaItem: MediaItem) : this(mediaItem.attributes)

    /**
     * A value whose text is not a valid URL yields null instead of throwing, and a missing value
     * stays null.
     */
    private fun Any?.toUrl() = runCatching { this?.toString()?.let(::URL) }.getOrNull()


    /**
     * Returns the Shazam ID.
     *
     * @return The Shazam ID.
     *
     */
    public val shazamID: String? get() = attributes[SHAZAM_ID]?.toString()

    /**
     * Returns the title.
     *
     * @return The title of the media item.
     *
     */
    public val title: String? get() = attributes[TITLE]?.toString()

    /**
     * Returns the subtitle.
     *
     * @return The subtitle of the media item.
     *
     */
    public val subtitle: String? get() = attributes[SUBTITLE]?.toString()

    /**
     * Returns the artist.
     *
     * @return The artist of the media item, or null if there isn't one.
     *
     */
    public val artist: String? get() = attributes[ARTIST]?.toString()

    /**
     * Returns the web URL.
     *
     * @return The Shazam web URL for the media item or `null` if not available.
     *
     */
    public val webURL: URL? get() = attributes[WEB_URL].toUrl()

    /**
     * Returns the Apple Music URL.
     *
     * @return The Apple Music URL for the media item or `null` if not available.
     *
     */
    public val appleMusicURL: URL? get() = attributes[APPLE_MUSIC_URL].toUrl()

    /**
     * Returns the Apple Music ID.
     *
     * @return The Apple Music ID for the media item or `null` if not available.
     *
     */

    public val appleMusicID: String? get() = attributes[APPLE_MUSIC_ID]?.toString()

    /**
     * Returns the artwork URL.
     *
     * @return The artwork URL for the media item.
     *
     */
    public val artworkURL: URL? get() = attributes[ARTWORK_URL].toUrl()

    /**
     * Returns the video URL.
     *
     * @return The video URL for the media item.
     *
     */
    public val videoURL: URL? get() = attributes[VIDEO_URL].toUrl()

    /** The genres associated with the media item.
     */
    public val genres: List<String> get() = with(attributes[GENRES]) { this as? List<String> ?: listOfNotNull(this?.toString()) }

    /** True if the song matched contains explicit content.
     */
    public val explicitContent: Boolean? get() = attributes[EXPLICIT_CONTENT]?.toString()?.toBoolean()

    /**
     * Returns the International Standard Recording Code(ISRC).
     *
     * @return The ISRC of the media item.
     *
     */
    public val isrc: String? get() = attributes[ISRC_CODE]?.toString()

    /**
     * Compares two [MediaItems][MediaItem]
     *
     * @param other The reference object with which to compare.
     * @return `true` if this [MediaItem] is the same as the one specified, and `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a MediaItem and a MatchedMediaItem are never equal,
        // even with identical attributes.
        if (javaClass != other?.javaClass) return false
        other as MediaItem
        // Map equality compares content only, so entry order and map implementation do not matter.
        if (attributes != other.attributes) return false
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
        // This is consistent with equals, since equal attribute maps give equal hash codes.
        // MatchedMediaItem builds its hash on this value.
        return attributes.hashCode()
    }

    /**
     * String representation of the [MediaItem]
     * @return String representation for this [MediaItem]
     */
    override fun toString() = "MediaItem($attributes)"

    /**
     * Get media-specific metadata information for the key specified.
     *
     * @param key The key specified.
     * @return The associated metadata value or null if not found
     */
    public operator fun get(key: String): Any? = attributes[key]

}
