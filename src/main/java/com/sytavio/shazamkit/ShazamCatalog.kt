/*
 * Matches signatures on a remote server over HTTP. ShazamCatalog posts the signature as JSON with
 * a bearer token, which it asks its DeveloperTokenProvider for on every call. It then maps the
 * status code and the JSON reply to a MatchResult. Each matched item carries the query's
 * AudioStartTimestamp, so callers can extrapolate its offset to now.
 */
package com.sytavio.shazamkit

import app.recognition.AudioStartTimestamp
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

public data class DeveloperToken(val token: String)

public interface DeveloperTokenProvider {
    /**
     * Called at each match, so a renewed token is used from the next match on.
     */
    public fun provideDeveloperToken(): DeveloperToken
}

/**
 * The recognition server's catalog. A match sends the signature, with the developer token as a
 * bearer token, to the server at [SERVER_URL].
 */
public class ShazamCatalog internal constructor(
    public val developerTokenProvider: DeveloperTokenProvider,
    public val locale: Locale?
) : Catalog() {

    internal companion object {
        /** The recognition server's address, set by the system property shazamkit.server. */
        val SERVER_URL: String = System.getProperty("shazamkit.server", "http://127.0.0.1:8990/")
        /**
         * Every ShazamCatalog shares this one OkHttpClient and its connection pool.
         */
        val client = OkHttpClient()
    }

    override suspend fun match(signature: Signature, audioStart: AudioStartTimestamp): MatchResult = withContext(Dispatchers.IO) {
        // The URL is SERVER_URL followed by match, so SERVER_URL must end with a slash. A locale
        // adds its language tag, for example ?locale=en-US.
        val request = Request.Builder()
            .url(SERVER_URL + "match" + (locale?.let { "?locale=" + it.toLanguageTag() } ?: ""))
            .header("Authorization", "Bearer " + developerTokenProvider.provideDeveloperToken().token)
            .post(RequestBody.create(MediaType.get("application/json"), Gson().toJson(signature)))
            .build()
        // Only an IOException becomes NETWORK_ERROR. A malformed webURL or artworkURL in a reply
        // also lands there, because MalformedURLException is an IOException.
        try {
            client.newCall(request).execute().use { response ->
                when {
                    // 401 is checked before isSuccessful so that it gets its own UNAUTHORIZED
                    // message. Any other non-2xx status becomes, for example, SERVER_ERROR 503.
                    response.code() == 401 -> MatchResult.Error(ShazamKitException("UNAUTHORIZED"))
                    !response.isSuccessful -> MatchResult.Error(ShazamKitException("SERVER_ERROR " + response.code()))
                    else -> {
                        // The reply must be an object with a matches array whose entries carry id,
                        // title, artist, webURL, artworkURL and offsetInMs.
                        val matches = Gson().fromJson(response.body()!!.string(), JsonObject::class.java)
                            .getAsJsonArray("matches").map { it.asJsonObject }
                        // An empty matches array counts as NoMatch, not as an error.
                        if (matches.isEmpty()) MatchResult.NoMatch
                        else MatchResult.Match(matches.map {
                            val item = MediaItem.mediaItem(
                                shazamID = it.get("id").asString,
                                title = it.get("title").asString,
                                artist = it.get("artist").asString,
                                webURL = URL(it.get("webURL").asString),
                                artworkURL = URL(it.get("artworkURL").asString)
                            )
                            MatchedMediaItem(item, matchOffsetInMs = it.get("offsetInMs").asFloat, audioStartTimestamp = audioStart)
                        })
                    }
                }
            }
        } catch (e: IOException) {
            MatchResult.Error(ShazamKitException("NETWORK_ERROR", e))
        }
    }
}
