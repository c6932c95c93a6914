/*
 * Gson-mapped trigger settings on top of Event: nullable activation limits per day, session,
 * period and overall, plus flags for showing on start and priority launch.
 */
package com.talvotix.sdk.model

import com.google.gson.annotations.SerializedName

class Trigger : Event() {
    @SerializedName("activation_daily_limit")
    var activationDailyLimit: Int? = null

    @SerializedName("activation_global_limit")
    var activationGlobalLimit: Int? = null

    @SerializedName("activation_session_limit")
    var activationSessionLimit: Int? = null

    @SerializedName("activation_period_limit")
    var activationPeriodLimit: Int? = null

    /**
     * Paired with activationPeriodLimit; read from the JSON key activation_period.
     */
    @SerializedName("activation_period")
    var activationPeriodInMinutes: Long? = null

    @SerializedName("is_showing")
    var showOnStart: Boolean = false

    @SerializedName("is_priority_launch")
    var isPriorityLaunch: Boolean? = false
}
