/*
 * Reports connectivity: isNetworkState asks the system connectivity service for the active
 * network, and it treats a missing network as not connected.
 */
package com.renmeren.common

import android.content.Context
import android.net.ConnectivityManager

class Util {
    companion object {
        /**
         * True while the active network is connected.
         */
        fun isNetworkState(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }
}
