/*
 * Creative holding alert text: an optional title, a required message and a close-button label.
 */
package com.talvotix.sdk.model.internal

internal data class NotificationAlertCreative(
    val title: String? = null,
    val message: String,
    val closeBtn: String,
    override val attributes: Map<String, Any>
) : Creative()
