/*
 * Applies the locale named by a language tag, such as "fr-CA", as the JVM default, sets it on this
 * context's resources configuration, and then pushes that configuration back through
 * updateConfiguration with the current display metrics.
 */
package com.talvotix.android.plugin.utils

import android.content.Context
import android.os.Build
import java.util.Locale

internal fun Context.updateCurrentLocale(languageTag: String) {
    val locale = Locale.forLanguageTag(languageTag)
    Locale.setDefault(locale)
    val configuration = resources.configuration
    configuration.setLocale(locale)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        createConfigurationContext(configuration)
    }
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
