/*
 * Represents one product offered inside a campaign, as a subclass chosen by product type. Every
 * subclass exposes an id, a free-form context map and an optional card creative. parsedContext
 * turns the context map into a class the caller names, through JsonFacade. The internal factory
 * converts a parsed NestedCampaign into the matching subclass. It returns null when the type is
 * null or unhandled, or when required cross-promo data is missing.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.CardCreative
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.extensions.getCardCreative

sealed class CampaignProduct {
    abstract val productId: String
    abstract val productContext: Map<String, Any>
    abstract val creative: CardCreative?

    fun <T : Any> parsedContext(classOfT: Class<T>): T? = JsonFacade.createFromMap(productContext, classOfT)

    internal companion object {
        // Switches on campaign.type, and every branch passes productId and productContext through
        // unchanged. The creative is built from creativeModel only when that model is non-null. A
        // null type falls to the else branch and yields null.
        internal fun createFromModel(campaign: NestedCampaign): CampaignProduct? {
            return when (campaign.type) {
                // Consumable and non-consumable products share one class, which keeps the type to
                // tell them apart. The !! cannot fail, because this branch only matches a non-null
                // type.
                ProductType.CONSUMABLE, ProductType.NON_CONSUMABLE -> CampaignInAppProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative(),
                    type = campaign.type!!
                )

                // A missing count becomes 0.
                ProductType.REWARDED -> CampaignRewardedProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative(),
                    count = campaign.count ?: 0
                )

                ProductType.SUBSCRIPTION -> CampaignSubscriptionProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative()
                )

                ProductType.BONUS -> CampaignBonusProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative()
                )

                ProductType.INFO -> CampaignInfoProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative()
                )

                // A missing link becomes an empty string, so the product is still built; the
                // deep-link branch below behaves the same way.
                ProductType.EXTERNAL_LINK -> CampaignExternalLinkProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative(),
                    link = campaign.linkUrl.orEmpty()
                )

                ProductType.DEEP_LINK -> CampaignDeepLinkProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative(),
                    link = campaign.linkUrl.orEmpty()
                )

                // If the application, its bundleId or promoUrl is null, return null exits the
                // whole function, so no cross-promo product is produced.
                ProductType.CROSS_PROMO -> CampaignCrossPromoProduct(
                    productId = campaign.productId,
                    productContext = campaign.productContext,
                    creative = campaign.creativeModel?.getCardCreative(),
                    packageName = campaign.application?.bundleId ?: return null,
                    promoUrl = campaign.promoUrl ?: return null
                )

                else -> null
            }
        }
    }
}
