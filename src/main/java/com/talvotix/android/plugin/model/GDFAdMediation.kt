/*
 * Resolves integer codes to mediation providers, returning null for unmatched codes.
 */
package com.talvotix.android.plugin.model

enum class GDFAdMediation(val value: Int) {
    Applovin(0),
    IronSource(1);

    companion object {
        fun from(value: Int) = values().firstOrNull { it.value == value }
    }
}
