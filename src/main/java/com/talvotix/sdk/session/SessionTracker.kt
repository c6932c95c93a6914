/*
 * Decides when a new user session starts, using activity lifecycle callbacks. It counts started
 * activities and records the time when the last one stops, unless the stop is part of a
 * configuration change. On the next resume it starts a session if this is the first resume seen or
 * if the time since that stop exceeds interval. It also keeps a weak reference to the resumed
 * activity.
 */
package com.talvotix.sdk.session

import android.app.Activity
import android.app.Application
import android.os.Bundle

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.lang.ref.WeakReference

class SessionTracker(
    app: Application
) : Application.ActivityLifecycleCallbacks {

    private var isChangingConfiguration: Boolean = false
    /**
     * If set after the last onActivityStarted, the next full stop records no background time, so
     * returning starts no new session; any activity start clears it.
     */
    var holdActiveSession = false
    private var isAppLaunch = true

    private var startedCounter = 0

    private var shiftToBackgroundTime: Long = 0
    private var resumedActivityRef: WeakReference<Activity>? = null

    private val startSessionSubject: Subject<Unit> = PublishSubject.create()

    /**
     * Amount of peaceful time between sessions for app. If user returns to app after a longer
     * time in background it would be detected as new session.
     *
     * Default value is [2000] milliseconds (2 sec).
     */
    private var interval = DEFAULT_SESSION_INTERVAL

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * returns currently resumed activity or null if no activity is resumed
     */
    fun getResumedActivity(): Activity? = resumedActivityRef?.get()

    fun setInterval(millis: Long) {
        interval = millis
    }

    fun observeSessionStart(): Observable<Unit> {
        return startSessionSubject
    }

    override fun onActivityStarted(activity: Activity) {
        startedCounter++
        isChangingConfiguration = false
        holdActiveSession = false
    }

    override fun onActivityResumed(activity: Activity) {
        // Cache resumed activity
        resumedActivityRef = WeakReference(activity)
        // With the 2000 ms default, a stop at 10000 and a resume at 13000 give 3000, which is a
        // new session; a resume at 11500 gives 1500, which is not. Zero means no stop was
        // recorded.
        val timeInBackground =
            if (shiftToBackgroundTime == 0L) 0L else System.currentTimeMillis() - shiftToBackgroundTime
        if (isAppLaunch || timeInBackground > interval) {
            startSessionSubject.onNext(Unit)
        }
        isAppLaunch = false
        // Cleared so that a later resume without a new background stop does not count the old
        // time.
        shiftToBackgroundTime = 0
    }

    override fun onActivityPaused(activity: Activity) {
        resumedActivityRef = null
    }

    override fun onActivityStopped(activity: Activity) {
        startedCounter--
        if (startedCounter == 0) {
            isChangingConfiguration = activity.isChangingConfigurations
            if (!isChangingConfiguration) {
                if (!holdActiveSession) {
                    shiftToBackgroundTime = System.currentTimeMillis()
                } else {
                    holdActiveSession = false
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}

private const val DEFAULT_SESSION_INTERVAL = 2000L
