package com.talvotix.sdk.model

/**
 * Sealed, so a when over the app and link cases is exhaustive.
 */
sealed class PromoDestination

/**
 * An application to install, opened through promoUrl.
 */
data class PromoApp(val packageName: String, val promoUrl: String) : PromoDestination()

data class PromoLink(val url: String) : PromoDestination()
