/*
 * Checks a set of purchase identifiers against four include and exclude sets, all of which must
 * pass together.
 */
package com.talvotix.sdk.model.internal

internal data class PurchaseLimits(
    val excludeIfAll: Set<String>,
    val excludeIfAny: Set<String>,
    val includeIfAll: Set<String>,
    val includeIfAny: Set<String>,
)

internal fun PurchaseLimits.isCorresponds(purchases: Set<String>): Boolean {
    /**
     * An empty set never restricts. For example, includeIfAll {a,b} with purchases {a} fails,
     * while excludeIfAll {a,b} with purchases {a} passes.
     */
    val isPurchasesCorresponds = (
        includeIfAll.isEmpty() ||
            (purchases.containsAll(includeIfAll))
        ) &&
        (includeIfAny.isEmpty() || (includeIfAny.any { it in purchases })) &&
        (excludeIfAll.isEmpty() || !(purchases.containsAll(excludeIfAll))) &&
        (excludeIfAny.none { it in purchases })
    return isPurchasesCorresponds
}
