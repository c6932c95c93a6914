/*
 * Flattens the SDK's CampaignProduct subclasses into one data class the bridge can serialize. It
 * picks a GDFProductType code for each subclass and fills only the fields that subclass carries.
 * Bonus campaigns rely on it to build their products string.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.CampaignBonusProduct
import com.talvotix.sdk.model.CampaignCrossPromoProduct
import com.talvotix.sdk.model.CampaignDeepLinkProduct
import com.talvotix.sdk.model.CampaignExternalLinkProduct
import com.talvotix.sdk.model.CampaignInAppProduct
import com.talvotix.sdk.model.CampaignInfoProduct
import com.talvotix.sdk.model.CampaignProduct
import com.talvotix.sdk.model.CampaignRewardedProduct
import com.talvotix.sdk.model.CampaignSubscriptionProduct

/**
 * Flat mirror of every CampaignProduct kind; type is the GDFProductType code, and fields a kind
 * lacks are 0 or empty. link holds the url of link products and the promo url of cross-promo ones.
 */
data class GDFCampaignProduct(
    val productId: String,
    val type: Int,
    val context: String,
    val creative: GDFCardCreative?,
    val count: Int = 0,
    val link: String = "",
    val packageName: String = ""
) {
    companion object {
        /**
         * The when is returned as a value with no else branch, so CampaignProduct must be a sealed
         * type whose subclasses are all listed here. A new product kind will not compile until it
         * gets a branch.
         */
        fun from(product: CampaignProduct): GDFCampaignProduct {
            // Context and creative are computed once before the type switch because every kind
            // shares them. A null creative stays null rather than becoming an empty card.
            val context = product.productContext.getJsonString()
            val creative = product.creative?.let { GDFCardCreative.from(it) }
            // In-app products split into two codes by isConsumable: a consumable product gets
            // Consumable and any other gets NonConsumable. count is set only for rewarded products
            // and packageName only for cross-promo products; every other kind keeps the defaults.
            return when (product) {
                is CampaignInAppProduct -> GDFCampaignProduct(
                    product.productId,
                    (if (product.isConsumable) GDFProductType.Consumable else GDFProductType.NonConsumable).value,
                    context, creative
                )
                is CampaignSubscriptionProduct -> GDFCampaignProduct(product.productId, GDFProductType.Subscription.value, context, creative)
                is CampaignRewardedProduct -> GDFCampaignProduct(
                    product.productId, GDFProductType.Rewarded.value, context, creative, count = product.count
                )
                is CampaignBonusProduct -> GDFCampaignProduct(product.productId, GDFProductType.Bonus.value, context, creative)
                is CampaignInfoProduct -> GDFCampaignProduct(product.productId, GDFProductType.Info.value, context, creative)
                is CampaignExternalLinkProduct -> GDFCampaignProduct(
                    product.productId, GDFProductType.ExternalLink.value, context, creative, link = product.link
                )
                is CampaignDeepLinkProduct -> GDFCampaignProduct(
                    product.productId, GDFProductType.DeepLink.value, context, creative, link = product.link
                )
                is CampaignCrossPromoProduct -> GDFCampaignProduct(
                    product.productId, GDFProductType.CrossPromo.value, context, creative,
                    link = product.promoUrl, packageName = product.packageName
                )
            }
        }
    }
}
