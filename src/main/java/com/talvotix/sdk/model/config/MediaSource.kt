/*
 * Attribution fields, each nullable and null by default: network, campaign, ad group.
 */
package com.talvotix.sdk.model.config

data class MediaSource(
        val network: String? = null,
        val campaign: String? = null,
        val adGroup: String? = null
)
