/*
 * Gson model of a creative's info object: texts, button labels, portrait and landscape values, a
 * page URL, a button timeout and two free-form maps.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Every field may be absent; each creative kind reads only its own.
 */
class CreativeInfo {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("close_btn")
    var closeBtn: String? = null

    @SerializedName("action_btn")
    var actionBtn: String? = null

    @SerializedName("portrait")
    var portrait: String? = null

    @SerializedName("landscape")
    var landscape: String? = null

    @SerializedName("page_url")
    var pageUrl: String? = null

    @SerializedName("show_button_timeout")
    var showButtonTimeout: Int? = null

    @SerializedName("attributes")
    var attributes: Map<String, Any>? = null

    /**
     * Read from the JSON key customs and kept apart from attributes.
     */
    @SerializedName("customs")
    var customAttributes: Map<String, Any>? = null
}
