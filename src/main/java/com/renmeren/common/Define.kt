/*
 * Holds app-wide constants: intent action strings, a bearer token prefix and a mutable dev flag.
 */
package com.renmeren.common

class Define {
    companion object {
        var IS_DEV = false
        const val ACTION_NOTI_SHAZAM_RESULT = "com.renmeren.common.ACTION_NOTI_SHAZAM"
        const val SHAZAM_SERVICE_RESTART = "com.renmeren.common.SHAZAM_SERVICE_RESTART"
        const val TOKEN_TYPE = "Bearer "
    }
}
