/*
 * Keeps the current session id and the session's open and last-activity times in persistent
 * preferences, so they outlive the process. onForeground zeroes both timestamps, records the open
 * time and starts a ticker that refreshes the last-activity time; onBackground stops the ticker
 * and zeroes them again. So the timestamps stay nonzero on disk only while a foreground stretch
 * has not been closed by onBackground. onSessionEvent also bumps the last-activity time between
 * ticks.
 */
package com.talvotix.sdk.analytics.session

import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

internal class SessionFailObserver(private val context: Context) {

    var sessionId: String?
        get() = prefs.sessionId
        set(value) { prefs.sessionId = value }

    var sessionOpenTimestamp: Long
        get() = prefs.sessionOpenTimeMillis
        set(value) { prefs.sessionOpenTimeMillis = value }

    var sessionLastActivityTimestamp: Long
        get() = prefs.sessionLastTimeMillis
        set(value) { prefs.sessionLastTimeMillis = value }

    private val prefs by lazy { SessionPrefsStorage(context) }
    private var activityDisposable: Disposable? = null

    fun onSessionStarted(newSessionId: String) {
        sessionId = newSessionId
    }

    fun onForeground(openTimestamp: Long) {
        resetState()
        sessionOpenTimestamp = openTimestamp
        startTrackingActivity()
    }

    fun onBackground() {
        activityDisposable?.dispose()
        resetState()
    }

    fun onSessionEvent() {
        sessionLastActivityTimestamp = System.currentTimeMillis()
    }

    // Periodically stores the last activity time while the app stays in foreground
    private fun startTrackingActivity() {
        activityDisposable?.dispose()
        // The first tick comes after 1 second, then one every 30 seconds, on RxJava's default
        // computation scheduler.
        activityDisposable = Observable.interval(1, 30, TimeUnit.SECONDS).subscribeBy(
            onNext = { sessionLastActivityTimestamp = System.currentTimeMillis() }
        )
    }

    private fun resetState() {
        sessionOpenTimestamp = 0
        sessionLastActivityTimestamp = 0
    }
}
