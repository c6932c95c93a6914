/*
 * Helpers reading package, screen, locale and asset facts from the platform on each call; none
 * keeps state.
 */
package com.talvotix.sdk.utils.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Configuration
import com.talvotix.sdk.utils.Logger

/**
 * An unknown package makes getPackageInfo throw NameNotFoundException, which is read as false;
 * other exceptions propagate.
 */
internal fun isAppInstalled(context: Context, packageName: String): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/**
 * A null versionName yields an empty string.
 */
internal fun Context.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

/**
 * Activities of packageName handling MAIN with the LAUNCHER category; empty when none match.
 */
internal fun PackageManager.findLauncherActivities(packageName: String): List<ActivityInfo> =
    queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), 0)
        .map { it.activityInfo }

internal fun Context.getScreenDensity(): Int = resources.displayMetrics.densityDpi

/**
 * Large and xlarge layouts both count, since the masked size values are compared.
 */
internal fun Context.isTablet(): Boolean =
    (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/**
 * Region of the first locale; empty when it has none.
 */
internal val Context.countryCode: String
    get() = resources.configuration.locales[0].country

// e.g. "en-US", or "en" when the locale has no region
internal val Context.languageWithRegion: String
    get() = resources.configuration.locales[0].toLanguageTag()

/**
 * Nulls are gone, so the cast only narrows the value type.
 */
@Suppress("UNCHECKED_CAST")
internal fun <K, V> Map<K, V?>.filterNotNullValues(): Map<K, V> = filterValues { it != null } as Map<K, V>

// Null when the asset is missing or unreadable
internal fun AssetManager.loadStringFromFile(path: String): String? = try {
    // use closes the reader whether reading succeeds or throws.
    open(path).bufferedReader(Charsets.UTF_8).use { it.readText() }
} catch (e: Exception) {
    Logger.logError("Can't load asset file: $path", e)
    null
}
