package com.talvotix.sdk.model.internal

/**
 * A creative without any UI; only its attributes reach the app.
 */
internal data class NoUiCreative(
    override val attributes: Map<String, Any>
) : Creative()
