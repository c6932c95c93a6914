/*
 * Kinds of resource that a CreativeResource can point to.
 */
package com.talvotix.sdk.model.internal

enum class CreativeResourceType {
    IMAGE,
    LOTTIE,
    COMPRESSED_LOTTIE
}
