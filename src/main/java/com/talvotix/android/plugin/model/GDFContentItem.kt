package com.talvotix.android.plugin.model

/**
 * Previews and tags hold JSON text, not parsed collections.
 */
class GDFContentItem (
    val key: String,
    val link: String,
    val previews: String,
    val tags: String
)
