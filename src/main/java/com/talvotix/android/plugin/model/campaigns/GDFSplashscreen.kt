/*
 * Flattens the three kinds of SDK splashscreen into one data class with a fixed set of timing
 * fields. Any field a kind does not carry is filled with 0.0 or false, and each kind's attributes
 * are turned into a JSON string.
 */
package com.talvotix.android.plugin.model.campaigns

import com.talvotix.android.plugin.getJsonString
import com.talvotix.sdk.model.internal.LoaderSplash
import com.talvotix.sdk.model.internal.NoSplash
import com.talvotix.sdk.model.internal.PopupSplash
import com.talvotix.sdk.model.internal.Splashscreen

data class GDFSplashscreen(
  val type: GDFSplashscreenType,
  val minTime: Double,
  val maxTime: Double,
  val exactTime: Double,
  val timeout: Double,
  val isForced: Boolean,
  val attributes: String,
) {
  companion object {
    fun from(splash: Splashscreen): GDFSplashscreen {
      // This when has no else branch, so it builds only while these three cases cover every
      // Splashscreen subtype. Popups map maxWaitingTime to maxTime and time to exactTime, while
      // loaders keep their min and max and get a zero timeout.
      return when (splash) {
        is NoSplash -> GDFSplashscreen(
          type = GDFSplashscreenType.No,
          minTime = 0.0,
          maxTime = 0.0,
          exactTime = 0.0,
          timeout = splash.timeout,
          isForced = false,
          attributes = splash.attributes.getJsonString()
        )
        is PopupSplash -> GDFSplashscreen(
          type = GDFSplashscreenType.Popup,
          minTime = 0.0,
          maxTime = splash.maxWaitingTime,
          exactTime = splash.time,
          timeout = splash.timeout,
          isForced = splash.isForced,
          attributes = splash.attributes.getJsonString()
        )
        is LoaderSplash -> GDFSplashscreen(
          type = GDFSplashscreenType.Loader,
          minTime = splash.minTime,
          maxTime = splash.maxTime,
          exactTime = 0.0,
          timeout = 0.0,
          isForced = false,
          attributes = splash.attributes.getJsonString()
        )
      }
    }
  }
}
