package com.renmeren.network

/**
 * Base of the Rose member API's replies.
 */
open class RoseResponseState
