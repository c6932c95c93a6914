package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName
import com.talvotix.sdk.model.internal.EventParam

/**
 * An event that shows a campaign: its params must match and its count must fit a positioning.
 */
open class Event {
    /**
     * Reading throws if the JSON lacks id.
     */
    @SerializedName("id")
    lateinit var id: String

    @SerializedName("params")
    internal var params: List<EventParam>? = null

    /**
     * Each positioning is optional and stays null when absent from the JSON.
     */
    @SerializedName("global")
    var global: Positioning? = null

    @SerializedName("version")
    var version: Positioning? = null

    @SerializedName("session")
    var session: Positioning? = null

    @SerializedName("daily")
    var daily: Positioning? = null

    @SerializedName("event_in_session")
    var eventInSession: SessionPositioning? = null
}

/**
 * Positions of the session and of the event within that session.
 */
class SessionPositioning {
    @SerializedName("session")
    var session: Positioning? = null

    @SerializedName("event")
    var event: Positioning? = null
}
