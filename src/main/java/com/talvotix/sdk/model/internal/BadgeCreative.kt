/*
 * Holds a badge's display fields plus a raw attribute map, which parsedAttributes converts into a
 * caller-chosen type through JsonFacade.
 */
package com.talvotix.sdk.model.internal

import com.talvotix.sdk.utils.JsonFacade

data class BadgeCreative(
    val tag: String,
    val title: String,
    val labelText: String,
    val resource: CreativeResource,
    val placeholder: String?,
    val hasTimer: Boolean,
    val lastMinutesTimer: Int?,
    val attributes: Map<String, Any>
) {

    fun <T : Any> parsedAttributes(classOfT: Class<T>): T? =
        JsonFacade.createFromMap(attributes, classOfT)
}
