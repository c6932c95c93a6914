/*
 * Supplies empty bodies for the required activity lifecycle callbacks, so an implementer
 * registered with the application overrides only the events it cares about. Every callback it
 * leaves alone returns without doing anything.
 */
package com.talvotix.sdk.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * A default implementation of the [Application.ActivityLifecycleCallbacks]
 * interface that does nothing for all methods.
 */
interface ActivityLifecycleCallbacksAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
