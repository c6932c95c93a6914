package com.talvotix.sdk.analytics

/**
 * Only plain impressions also count toward child campaigns; clicks and ad events do not.
 */
internal val EventType.shouldTrackChildCampaigns : Boolean
    get() = this == EventType.IMPRESSION
