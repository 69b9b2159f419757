/*
 * Response body holding an optional external token, extending RoseResponseState.
 */
package com.renmeren.network

open class shazamTokenResponse(): RoseResponseState() {
    var externalToken: externalTokenData? = null
}
