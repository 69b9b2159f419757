/*
 * Holds one token string, which stays null until something assigns it.
 */
package com.renmeren.network

class externalTokenData {
    var token: String? = null
}
