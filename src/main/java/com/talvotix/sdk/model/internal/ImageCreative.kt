package com.talvotix.sdk.model.internal

import com.talvotix.sdk.model.CreativeBackground

/**
 * Image creative with per-orientation image URLs (portrait/landscape).
 */
internal data class ImageCreative(
    val portrait: String? = null,
    val landscape: String? = null,
    val background: CreativeBackground?,
    val showButtonTimeout: Int,
    override val attributes: Map<String, Any>
) : Creative()
