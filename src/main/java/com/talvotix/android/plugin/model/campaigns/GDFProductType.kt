/*
 * Each product kind carries a fixed integer code that does not depend on declaration order.
 */
package com.talvotix.android.plugin.model.campaigns

enum class GDFProductType(val value: Int) {
    Consumable(0),
    NonConsumable(1),
    Subscription(2),
    Rewarded(3),
    Bonus(4),
    Info(5),
    ExternalLink(6),
    DeepLink(7),
    CrossPromo(8)
}
