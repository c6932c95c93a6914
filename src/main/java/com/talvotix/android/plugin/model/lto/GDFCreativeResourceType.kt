/*
 * Maps an SDK creative resource type to a plugin kind with an integer code. A compressed Lottie
 * resource splits into Bundle or CompressedLottie according to its URL suffix.
 */
package com.talvotix.android.plugin.model.lto

import com.talvotix.sdk.model.internal.CreativeResource
import com.talvotix.sdk.model.internal.CreativeResourceType

enum class GDFCreativeResourceType(val value: Int) {
  Image(0),
  Bundle(1),
  Lottie(2),
  CompressedLottie(3);

  companion object {
    fun from(resource: CreativeResource): GDFCreativeResourceType {
      // With no else branch, each SDK resource type needs its own case here.
      return when (resource.type) {
        CreativeResourceType.IMAGE -> Image
        CreativeResourceType.LOTTIE -> Lottie
        CreativeResourceType.COMPRESSED_LOTTIE -> {
          // A compressed resource whose URL ends with "bundle" is treated as a bundle
          if (resource.url.endsWith("bundle", ignoreCase = true)) {
            Bundle
          } else {
            CompressedLottie
          }
        }
      }
    }
  }
}
