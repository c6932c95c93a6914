/*
 * A campaign that offers a list of products.
 */
package com.talvotix.sdk.model

interface ICampaignWithProducts {
    val products: List<CampaignProduct>
}
