/*
 * Declares SDK state that callers can read but never assign; contextSyncTime may be null.
 */
package com.talvotix.sdk

import com.talvotix.sdk.features.Features
import com.talvotix.sdk.model.ContextSyncTime
import com.talvotix.sdk.model.LtoInfo

/**
 * Read-only state of the SDK.
 */
interface TalvotixInfo {
    val clientId: String
    val sessionNumber: Int
    val contextSyncTime: ContextSyncTime?
    val features: Features
    val limitedOffers: List<LtoInfo>
}
