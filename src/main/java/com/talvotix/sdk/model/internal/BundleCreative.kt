/*
 * Creative subtype carrying a URL, optional background, button timeout and overriding attribute
 * map.
 */
package com.talvotix.sdk.model.internal

import com.talvotix.sdk.model.CreativeBackground

internal data class BundleCreative(
    val url: String,
    val background: CreativeBackground?,
    val showButtonTimeout: Int,
    override val attributes: Map<String, Any>
) : Creative()
