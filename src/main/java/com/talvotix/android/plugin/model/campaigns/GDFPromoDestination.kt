/*
 * Flattens SDK promo destinations into one value tagged by kind.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.sdk.model.PromoApp
import com.talvotix.sdk.model.PromoDestination
import com.talvotix.sdk.model.PromoLink

data class GDFPromoDestination(
    val type: GDFDestinationType,
    val value: String,
    val packageName: String?
) {
    companion object {
        /**
         * The when has no else branch, so the compiler requires PromoApp and PromoLink to cover
         * every PromoDestination. An app keeps its promo URL and package name, while a link stores
         * its URL with packageName set to null.
         */
        fun from(destination: PromoDestination): GDFPromoDestination =
            when (destination) {
                is PromoApp -> GDFPromoDestination(
                    type = GDFDestinationType.Application,
                    value = destination.promoUrl,
                    packageName = destination.packageName
                )
                is PromoLink -> GDFPromoDestination(
                    type = GDFDestinationType.Link,
                    value = destination.url,
                    packageName = null
                )
            }
    }
}
