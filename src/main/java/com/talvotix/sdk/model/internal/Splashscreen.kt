/*
 * Turns a SplashscreenModel into one of three splash variants chosen by its type string. Each
 * variant takes its own subset of the model's context values plus the model's attributes.
 */
package com.talvotix.sdk.model.internal

import com.talvotix.sdk.model.SplashscreenModel

sealed class Splashscreen {
    /**
     * createFromModel always fills this with a map, using an empty one when the model has none.
     */
    abstract val attributes: Map<String, Any>

    companion object {
        internal fun createFromModel(model: SplashscreenModel): Splashscreen? {
            // Missing context values become 0.0 or false. Any other type string, such as "banner",
            // returns null instead of a splash.
            return when (model.type) {
                "popup" -> PopupSplash(
                    model.context?.time ?: 0.0,
                    model.context?.timeout ?: 0.0,
                    model.context?.maxTime ?: 0.0,
                    model.context?.isForced ?: false,
                    model.attributes ?: emptyMap()
                )
                "loader" -> LoaderSplash(
                    model.context?.minTime ?: 0.0,
                    model.context?.maxTime ?: 0.0,
                    model.attributes ?: emptyMap()
                )
                "no" -> NoSplash(
                    model.context?.timeout ?: 0.0,
                    model.attributes ?: emptyMap()
                )
                else -> null
            }
        }
    }
}
