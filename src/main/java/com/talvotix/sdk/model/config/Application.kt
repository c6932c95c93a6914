/*
 * Describes the host app: its name, its version name, and the screen orientation declared by its
 * launcher activity. It also keeps the first installed version and the first launch time, each
 * written to GeneralStorage only once. The constructor does this seeding, so later reads of
 * firstLaunchDate and firstLaunchInSeconds normally find a stored value.
 */
package com.talvotix.sdk.model.config

import android.content.Context
import android.content.pm.ActivityInfo
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.utils.extensions.findLauncherActivities
import com.talvotix.sdk.utils.extensions.getVersionName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Application internal constructor(
        private val context: Context,
        private val storage: GeneralStorage,
        val name: String
) {

    val version: String = context.getVersionName()

    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    init {
        // Written only while storage is empty, so after an upgrade the version first seen is kept.
        if (storage.firstInstalledVersion.isEmpty()) {
            storage.firstInstalledVersion = version
        }
        if (storage.firstLaunchDate == 0L) {
            storage.firstLaunchDate = Calendar.getInstance().timeInMillis
        }
    }

    fun getSupportedOrientation(): Orientation {
        val orientations = context.packageManager
                .findLauncherActivities(context.packageName)
                .map { it.screenOrientation }

        // Only the first launcher activity decides. If none is found the result is UNKNOWN, and
        // unspecified or sensor values fall through to BOTH.
        return when (orientations.firstOrNull()) {
            null -> Orientation.UNKNOWN

            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> Orientation.PORTRAIT

            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> Orientation.LANDSCAPE

            else -> Orientation.BOTH
        }
    }

    val firstLaunchDate: String
        get() = dateFormatter.format(
                if (storage.firstLaunchDate == 0L) System.currentTimeMillis()
                else storage.firstLaunchDate
        )

    /**
     * Uses the current time if storage still holds 0; e.g. 1700000000123 ms gives 1700000000
     * seconds.
     */
    val firstLaunchInSeconds: Long
        get() = (if (storage.firstLaunchDate == 0L) System.currentTimeMillis()
        else storage.firstLaunchDate) / 1000

}
