/*
 * Copies a creative resource's URL and stores its kind as the integer code that
 * GDFCreativeResourceType.from picks.
 */
package com.talvotix.android.plugin.model.lto

import com.talvotix.sdk.model.internal.CreativeResource

data class GDFCreativeResource(
  val type: Int,
  val url: String,
) {
  companion object {
    fun from(resource: CreativeResource): GDFCreativeResource {
      return GDFCreativeResource(
        GDFCreativeResourceType.from(resource).value,
        resource.url
      )
    }
  }
}
