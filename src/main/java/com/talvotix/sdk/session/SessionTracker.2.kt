package com.talvotix.sdk.session

/**
 * Private to this file, so only code in this file can read it.
 */
private const val DEFAULT_SESSION_INTERVAL = 2000L
