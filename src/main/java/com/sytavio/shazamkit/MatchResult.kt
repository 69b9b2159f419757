package com.sytavio.shazamkit

/**
 * The outcome of [Session.match].
 */
public sealed class MatchResult {
    public data class Match(val matchedMediaItems: List<MatchedMediaItem>) : MatchResult()

    public data object NoMatch : MatchResult()

    /**
     * The match could not be made; the exception's message names the failure, e.g. UNAUTHORIZED.
     */
    public data class Error(val exception: ShazamKitException) : MatchResult()
}

/**
 * Either the [Success] of a ShazamKit call with its data, or its [Failure].
 */
public sealed class ShazamKitResult<out E, out T> {
    public data class Success<out T>(val data: T) : ShazamKitResult<Nothing, T>()

    public data class Failure<out E>(val reason: E) : ShazamKitResult<E, Nothing>()
}

public class ShazamKitException(message: String, cause: Throwable? = null) : Exception(message, cause)
