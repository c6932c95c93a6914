/*
 * A campaign that carries a creative to display.
 */
package com.talvotix.sdk.model

import com.talvotix.sdk.model.internal.Creative

interface ICampaignWithCreative {
    val creative: Creative
}
