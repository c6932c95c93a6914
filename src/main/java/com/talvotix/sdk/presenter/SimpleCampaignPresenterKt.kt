@file:JvmName("SimpleCampaignPresenterKt")

package com.talvotix.sdk.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.core.graphics.ColorUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talvotix.sdk.model.Campaign
import com.talvotix.sdk.model.CreativeBackground
import com.talvotix.sdk.model.NotificationCampaign
import com.talvotix.sdk.model.PromoCampaign
import com.talvotix.sdk.model.RateReviewCampaign
import com.talvotix.sdk.model.internal.ImageCreative
import com.talvotix.sdk.model.internal.NotificationAlertCreative
import com.talvotix.sdk.model.internal.SystemAlertCreative

internal val SystemAlertCreative.alertInfo get() : AlertInfo {
    return AlertInfo(this.title, this.message, this.closeBtn, this.actionBtn)
}

internal val NotificationAlertCreative.alertInfo get() : AlertInfo {
    return AlertInfo(this.title, this.message, this.closeBtn, null)
}

/**
 * Campaign types not listed here cannot be dismissed by the user.
 */
internal val Campaign.isCancelable: Boolean get() {
    return when(this) {
        is PromoCampaign -> true
        is NotificationCampaign -> true
        is RateReviewCampaign -> true
        else -> false
    }
}

internal val Campaign.shouldCloseOnCampaignClick: Boolean get() {
    return when(this) {
        is PromoCampaign -> true
        is NotificationCampaign -> true
        is RateReviewCampaign -> true
        else -> false
    }
}

internal fun Context.loadImageResource(imageUrl: String, result: (resource: Bitmap) -> Unit) {
    val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
    Glide.with(this)
        .asBitmap()
        .load(imageUrl)
        .apply(requestOptions)
        .into(object : CustomTarget<Bitmap>() {
            // No cleanup is done here because the bitmap is only handed to result and never
            // stored.
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // Runs only on success, so a failed load never calls result.
                result(resource)
            }
        })
}

internal val ImageCreative.isFullscreen: Boolean get() {
    // A missing background counts as fullscreen, and so does one that is fully opaque.
    return this.background?.opacity == 100 ||
           this.background == null
}
internal val CreativeBackground.alpha: Int get() {
    // Maps a 0..100 opacity to a 0..255 alpha with integer division, e.g. 50 gives 127 and 100
    // gives 255.
    return opacity * 255 / 100
}

internal val CreativeBackground.colorWithAlpha: Int get() {
    // A null color falls back to opaque black before the alpha is applied, while a malformed color
    // string makes parseColor throw.
    return ColorUtils.setAlphaComponent(Color.parseColor(this.color ?: "#000000"), this.alpha)
}
