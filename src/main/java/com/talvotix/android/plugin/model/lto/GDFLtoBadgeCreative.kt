/*
 * Converts an SDK badge creative into a flat data class. Its resource goes through
 * GDFCreativeResource.from and its attributes become a JSON string.
 */
package com.talvotix.android.plugin.model.lto

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.internal.BadgeCreative

data class GDFLtoBadgeCreative(
  val tag: String,
  val title: String,
  val labelText: String,
  val resource: GDFCreativeResource,
  val placeholder: String,
  val hasTimer: Boolean,
  val lastMinutesTimer: Int,
  val attributes: String,
) {
  companion object {
    /**
     * A null placeholder becomes an empty string and a null lastMinutesTimer becomes 0, so every
     * field of the result is non-null.
     */
    fun from(creative: BadgeCreative): GDFLtoBadgeCreative {
      return GDFLtoBadgeCreative(
        tag = creative.tag,
        title = creative.title,
        labelText = creative.labelText,
        resource = GDFCreativeResource.from(creative.resource),
        placeholder = creative.placeholder ?: "",
        hasTimer = creative.hasTimer,
        lastMinutesTimer = creative.lastMinutesTimer ?: 0,
        attributes = creative.attributes.getJsonString()
      )
    }
  }
}
