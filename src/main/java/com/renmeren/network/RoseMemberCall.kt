/*
 * Requests a Shazam token on an IO thread, saves any non-empty token to preferences, and reports
 * the outcome to an optional listener on the main thread. One shared disposable tracks the current
 * request.
 */
package com.renmeren.network

import com.renmeren.common.SharedPrefManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

object RoseMemberCall {
    private val TAG = RoseMemberCall::class.java.simpleName
    private var getObservable: Disposable? = null

    interface onCallNetworkListener {
        fun onSuccess(networkResponse: Response<*>)
        fun onFail()
    }

    fun getShazamToken(pListener: onCallNetworkListener?){
        val service = RoseMemberServiceGenerator.createService(RoseMemberAPI.RoseClientRx::class.java)
        // Cancels any earlier request still in flight, so its listener is no longer called.
        getObservable?.dispose()
        getObservable = service.requestShazamToken().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val data = it.body()
                val externalToken = data?.externalToken
                // A missing or empty token leaves the saved one unchanged, yet onSuccess still
                // fires.
                if (externalToken != null && !externalToken.token.isNullOrEmpty()) {
                    SharedPrefManager.setShazamToken(externalToken.token.toString())
                }
                // Any HTTP response reaches here, including error status codes; only transport or
                // parsing errors lead to onFail.
                pListener?.onSuccess(it)
            }, {
                pListener?.onFail()
            })
    }

}
