/*
 * Turns a raw CreativeModel into a typed Creative by switching on its type string and copying
 * fields from model.info and model.background into the matching constructor. Missing text fields
 * become empty strings, a missing showButtonTimeout becomes 0 and missing attributes become an
 * empty map, so most kinds are built even from sparse data. The result is null for an unknown
 * type, for a screen or hardcoded model without info.id, and for a playable model without pageUrl.
 */
package com.talvotix.sdk.model.internal

import com.talvotix.sdk.model.CreativeBackground
import com.talvotix.sdk.model.CreativeInfo
import com.talvotix.sdk.model.CreativeModel

sealed class Creative {
    abstract val attributes: Map<String, Any>
    /**
     * Defaults to null; CustomCreative overrides it to return its screenId.
     */
    open val creativeId: String? = null

    companion object {
        /**
         * Returns null rather than throwing, so callers must handle unsupported or incomplete
         * models.
         */
        fun createFromModel(model: CreativeModel): Creative? {
            return when (model.type) {
                "bundle" -> {
                    // Unlike playable, a missing pageUrl does not reject a bundle; its url becomes
                    // an empty string.
                    BundleCreative(
                        url = model.info?.pageUrl ?: "",
                        background = model.background,
                        showButtonTimeout = model.info?.showButtonTimeout ?: 0,
                        attributes = model.info?.customAttributes ?: emptyMap()
                    )
                }

                "notification_alert" -> {
                    NotificationAlertCreative(
                        title = model.info?.title,
                        message = model.info?.message ?: "",
                        closeBtn = model.info?.closeBtn ?: "",
                        attributes = model.info?.customAttributes ?: emptyMap()
                    )
                }

                "image" -> {
                    ImageCreative(
                        portrait = model.info?.portrait,
                        landscape = model.info?.landscape,
                        background = model.background,
                        showButtonTimeout = model.info?.showButtonTimeout ?: 0,
                        attributes = model.info?.customAttributes ?: emptyMap()
                    )
                }

                "screen" -> {
                    // Both screen and hardcoded map to CustomCreative keyed by info.id, but screen
                    // takes customAttributes while hardcoded takes info.attributes.
                    model.info?.id?.let { screenId ->
                        CustomCreative(
                            screenId = screenId,
                            attributes = model.info?.customAttributes ?: emptyMap()
                        )
                    }
                }

                "hardcoded" -> {
                    model.info?.id?.let { screenId ->
                        CustomCreative(
                            screenId = screenId,
                            attributes = model.info?.attributes ?: emptyMap()
                        )
                    }
                }

                "playable" -> {
                    // pageUrl is required here: without it the whole result is null.
                    model.info?.pageUrl?.let { pageUrl ->
                        PlayableCreative(
                            url = pageUrl,
                            background = model.background,
                            showButtonTimeout = model.info?.showButtonTimeout ?: 0,
                            attributes = model.info?.customAttributes ?: emptyMap()
                        )
                    }
                }

                "system_alert" -> {
                    // Same fields as the notification alert plus actionBtn; only title stays
                    // nullable.
                    SystemAlertCreative(
                        title = model.info?.title,
                        message = model.info?.message ?: "",
                        closeBtn = model.info?.closeBtn ?: "",
                        actionBtn = model.info?.actionBtn ?: "",
                        attributes = model.info?.customAttributes ?: emptyMap()
                    )
                }

                "no_ui" -> {
                    NoUiCreative(
                        attributes = model.info?.customAttributes ?: emptyMap()
                    )
                }

                else -> null
            }
        }
    }
}
