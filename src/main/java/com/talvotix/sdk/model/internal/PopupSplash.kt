/*
 * Splashscreen variant with three Double timing values, a forced flag and the shared attributes
 * map.
 */
package com.talvotix.sdk.model.internal

internal data class PopupSplash(
    val time: Double,
    val timeout: Double,
    val maxWaitingTime: Double,
    val isForced: Boolean,
    override val attributes: Map<String, Any>
) : Splashscreen()
