/*
 * Flattens an SDK card creative into a plugin value: the text and button fields are copied as they
 * are, the resource goes through GDFCreativeResource.from, and the attributes object is turned
 * into a string by getJsonString, so each field ends up as a string or a plugin model.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.android.plugin.model.lto.GDFCreativeResource
import com.talvotix.sdk.model.internal.CardCreative

data class GDFCardCreative(
    val title: String,
    val labelText: String,
    val resource: GDFCreativeResource,
    val actionButton: String,
    val closeButton: String,
    val attributes: String
) {
    companion object {
        fun from(creative: CardCreative): GDFCardCreative {
            return GDFCardCreative(
                title = creative.title,
                labelText = creative.text,
                resource = GDFCreativeResource.from(creative.resource),
                actionButton = creative.actionButton,
                closeButton = creative.closeButton,
                attributes = creative.attributes.getJsonString()
            )
        }
    }
}
