/*
 * Tests the member API client against a local test server. It covers fetching the token through
 * RoseMemberCall, optionally with rewriting clients; the provider's values and login state; and
 * how RoseMemberServiceGenerator.request reports a reply, an error status and a failed connection.
 * The generator's static httpClient is shared between tests, so each test leaves it null.
 */
package com.renmeren.network

import com.renmeren.common.RoseApp
import com.renmeren.common.RoseWareSharedProvider
import com.renmeren.common.SharedPrefManager
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import stubs.StubRoseWareProvider
import stubs.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class RoseMemberTest {
    private val app get() = RoseApp.getApplication()

    /**
     * Each test needs the server running and the provider registered before any call.
     */
    @Before
    fun standIns() {
        StubServer.start()
        StubRoseWareProvider.register()
    }

    @After
    fun plainClient() {
        // Resetting the shared client keeps a rewriting interceptor from leaking into later tests.
        RoseMemberServiceGenerator.httpClient = null
    }

    /** Sends the token request through [client], and answers whether onSuccess (else onFail) came. */
    private fun fetchToken(client: OkHttpClient.Builder? = null): Boolean {
        RoseMemberServiceGenerator.httpClient = client
        var success: Boolean? = null
        RoseMemberCall.getShazamToken(object : RoseMemberCall.onCallNetworkListener {
            override fun onSuccess(networkResponse: Response<*>) { success = true }
            override fun onFail() { success = false }
        })
        // Blocks until either callback has set success.
        waitFor { success != null }
        return success!!
    }

    /**
     * The interceptor rewrites every request, replacing the type query parameter and the port.
     * Port 1 makes the connection fail.
     */
    private fun rewrite(type: String = "SHAZAM", port: Int = StubServer.PORT) = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url().newBuilder().setQueryParameter("type", type).port(port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }

    @Test
    fun tokenFetchStoresTheTokenOrKeepsTheStoredOne() {
        // An empty stored token is replaced by the server's token after a successful fetch.
        SharedPrefManager.setShazamToken("")
        assertTrue(fetchToken())
        assertEquals(StubServer.token, SharedPrefManager.getShazamToken())

        SharedPrefManager.setShazamToken("stored")
        // A reply for another type still reaches onSuccess, yet the stored token is kept.
        assertTrue(fetchToken(rewrite(type = "OTHER")))
        assertEquals("stored", SharedPrefManager.getShazamToken())
        // A refused connection reaches onFail and also leaves the stored token unchanged.
        assertFalse(fetchToken(rewrite(port = 1)))
        assertEquals("stored", SharedPrefManager.getShazamToken())
    }

    @Test
    fun roseWareProviderValues() {
        val values = StubRoseWareProvider.values
        assertEquals(listOf("rose_username", "rose_user_id", "rose_email", "rose_access_key", "rose_local_ip", "rose_mac_address").map(values::getProperty),
            listOf(RoseWareSharedProvider.getUserName(app), RoseWareSharedProvider.getUserId(app), RoseWareSharedProvider.getRoseEmail(app),
                RoseWareSharedProvider.getRoseAccessKey(app), RoseWareSharedProvider.getRoseLocalIpKey(app), RoseWareSharedProvider.getRoseMacAddressKey(app)))
        // The API URL is expected to be the local server's address with api/ appended.
        assertEquals("http://127.0.0.1:8990/api/", RoseWareSharedProvider.getRoseApiUrl(app))
        assertTrue(RoseWareSharedProvider.isLoginState(app))
        val email = values.getProperty("rose_email")
        // A blank email alone makes isLoginState false. The finally block restores it, because
        // later tests share the provider's values.
        values.setProperty("rose_email", "")
        try {
            assertFalse(RoseWareSharedProvider.isLoginState(app))
        } finally {
            values.setProperty("rose_email", email)
        }
    }

    /**
     * A bare Retrofit call for the token endpoint, built outside the generator so that request can
     * be tested on its own.
     */
    interface TokenCall {
        @GET("member/external/token")
        fun token(@Query("type") type: String): Call<ResponseBody>
    }

    @Test
    fun requestCallbackOutcomes() {
        fun request(type: String, base: String = RoseWareSharedProvider.getRoseApiUrl(app)): Pair<Int, String?> {
            var outcome: Pair<Int, String?>? = null
            val call = Retrofit.Builder().baseUrl(base).build().create(TokenCall::class.java).token(type)
            RoseMemberServiceGenerator.request(call, app, RoseMemberServiceGenerator.RequestEvent(object : RoseMemberServiceGenerator.RequestEvent.onListener {
                override fun onResponse(resp: Response<*>) { outcome = resp.code() to null }
                override fun onTotalError(status: Int, message: String?) { outcome = status to message }
            }))
            waitFor { outcome != null }
            return outcome!!
        }
        assertEquals(200 to null, request("SHAZAM"))
        // A 400 reply goes to onTotalError with its status and the message unsupported type, not
        // to onResponse.
        assertEquals(400 to "unsupported type", request("OTHER"))
        // A failed connection goes to onTotalError with status 0 and the message failed.
        assertEquals(0 to "failed", request("SHAZAM", "http://127.0.0.1:1/api/"))
    }
}
