/*
 * Declares the Retrofit endpoint, used through RxJava, that fetches an external token.
 */
package com.renmeren.network

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

object RoseMemberAPI {
    interface RoseClientRx {

        /**
         * type defaults to SHAZAM, so callers can omit it.
         */
        @GET("member/external/token")
        fun requestShazamToken(@Query("type") type: String = "SHAZAM"
        ): Observable<Response<shazamTokenResponse>>

    }
}
