/*
 * Splashscreen variant carrying only a timeout value plus the shared attributes map.
 */
package com.talvotix.sdk.model.internal

internal data class NoSplash(
    val timeout: Double,
    override val attributes: Map<String, Any>
) : Splashscreen()
