/*
 * Checks a referrer id against include and exclude id sets, where an empty set never restricts.
 */
package com.talvotix.sdk.model.internal

internal data class ReferrerLimits(
    val includeIds: Set<String>,
    val excludeIds: Set<String>,
)

/**
 * A null referrerId fails any non-empty includeIds and passes every excludeIds.
 */
internal fun ReferrerLimits.isCorresponds(referrerId: String?): Boolean =
    (includeIds.isEmpty() || referrerId in includeIds) && (excludeIds.isEmpty() || (referrerId !in excludeIds))
