/*
 * Debug logging gated by isLog, which is fixed false, so d() logs nothing.
 */
package com.renmeren.common

import android.util.Log

class Logs {
    companion object {
        val isLog = false
        fun d(TAG: String, MSG: String?) {
            if (isLog) Log.d(TAG, MSG)
        }
    }
}
