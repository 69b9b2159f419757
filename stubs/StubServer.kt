/*
 * Stand-in for the two servers the app talks to, which can't be had here: the recognition server
 * (the catalog service that ShazamCatalog asks) and the Rose member API. One HTTP server on
 * 127.0.0.1:8990:
 * - GET /api/member/external/token?type=SHAZAM answers {"externalToken":{"token":"…"}} with the
 *   one token that /match accepts (another type: 400 with a message);
 * - POST /match?locale=… takes a signature (JSON) with "Authorization: Bearer <token>": 401 for any
 *   other token, else {"matches":[…]} with the matched song and the offset, or none;
 * - GET /artwork/<id>.png serves a song's artwork, a solid-colour PNG.
 * Its catalog is the songs of stubs/catalog (catalog.tsv), signed and matched by the library's own
 * custom catalog.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator
import java.io.File
import java.net.InetSocketAddress
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking

object StubServer {
    const val PORT = 8990
    val token: String = UUID.randomUUID().toString()
    private var server: HttpServer? = null
    private lateinit var session: Session

    @Synchronized
    fun start() {
        if (server != null) return
        val catalog = ShazamKit.createCustomCatalog()
        File("stubs/catalog/catalog.tsv").readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { line ->
            val (id, title, artist) = line.split("\t")
            val pcm = File("stubs/catalog/song$id.pcm").readBytes()
            catalog.addReferenceSignature(sign(pcm, AudioSampleRateInHz.SAMPLE_RATE_16000), listOf(MediaItem(mapOf(
                "sh_shazamID" to id, "sh_title" to title, "sh_artist" to artist, "trackLength" to pcm.size / 32))))
        }
        session = runBlocking { (ShazamKit.createSession(catalog) as ShazamKitResult.Success).data }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/api/member/external/token") {
                if (it.requestURI.query == "type=SHAZAM") reply(it, 200, """{"externalToken":{"token":"$token"}}""")
                else reply(it, 400, """{"code":"400","message":"unsupported type"}""")
            }
            createContext("/match", ::match)
            createContext("/artwork/") {
                val file = File("stubs/catalog/song" + it.requestURI.path.removePrefix("/artwork/"))
                if (file.isFile) reply(it, 200, file.readBytes(), "image/png") else reply(it, 404, "{}")
            }
            start()
        }
    }

    /** Signs 16-bit mono PCM with the library, as a client does. */
    fun sign(pcm: ByteArray, rate: AudioSampleRateInHz, timestamp: Long = 0): Signature {
        val generator = runBlocking { (ShazamKit.createSignatureGenerator(rate) as ShazamKitResult.Success<SignatureGenerator>).data }
        generator.append(pcm, pcm.size, timestamp)
        return generator.generateSignature()
    }

    private fun match(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") return reply(exchange, 401, """{"message":"UNAUTHORIZED"}""")
        val signature = exchange.requestBody.reader().use { Gson().fromJson(it, Signature::class.java) }
        val country = Locale.forLanguageTag(exchange.requestURI.query.orEmpty().substringAfter("locale=", "")).country
        val result = runBlocking { session.match(signature) }
        val matches = (result as? MatchResult.Match)?.matchedMediaItems.orEmpty().map {
            val offset = it.matchOffsetInMs!!.toLong()
            mapOf("id" to it.shazamID, "title" to it.title, "artist" to it.artist, "offsetInMs" to offset,
                "artworkURL" to "http://127.0.0.1:$PORT/artwork/${it.shazamID}.png",
                "webURL" to "http://127.0.0.1:$PORT/track/${it.shazamID}?co=$country&offsetInMilliseconds=$offset&trackLength=${it["trackLength"]}")
        }
        reply(exchange, 200, Gson().toJson(mapOf("matches" to matches)))
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) = reply(exchange, code, body.toByteArray(), "application/json")

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
