/*
 * Reports device facts read from Context: the SDK level as text, and a name joining form factor
 * and density bucket, e.g. "tablet-xhdpi".
 */
package com.talvotix.sdk.model.config

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import com.talvotix.sdk.utils.extensions.getScreenDensity
import com.talvotix.sdk.utils.extensions.isTablet
import java.util.Locale

class Device internal constructor(private val context: Context) {

    val version: String
        get() = Build.VERSION.SDK_INT.toString()

    val name: String
        get() = "$type-$density"

    private val density: String
        get() = when {
            // Checked from highest down, so each density lands in the largest bucket it reaches;
            // e.g. 400 is below XXHIGH (480) but meets XHIGH (320), giving xhdpi.
            context.getScreenDensity() >= DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
            context.getScreenDensity() >= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            context.getScreenDensity() >= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            context.getScreenDensity() >= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            context.getScreenDensity() >= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            else -> "ldpi"
        }

    private val type: String
        get() = if (context.isTablet()) "tablet" else "phone"

    private val ratio: String
        get() {
            val displayMetrics = context.resources.displayMetrics
            // Height over width to three decimals, e.g. 1920/1080 gives 1.778.
            val ratio = displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels
            return String.format(Locale.US, "%.3f", ratio)
        }
}
