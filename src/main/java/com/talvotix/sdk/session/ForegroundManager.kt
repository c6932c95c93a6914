/*
 * Tracks whether any activity of the app is started and publishes each foreground or background
 * transition. Registered for lifecycle callbacks at construction, it counts started activities:
 * the count going from 0 to 1 sets isInForeground true, and going from 1 to 0 sets it false. Each
 * change is emitted to subscribers, and the extension functions run a callback on every later
 * transition in one direction.
 */
package com.talvotix.sdk.session

import android.app.Activity
import android.app.Application

import com.talvotix.sdk.utils.ActivityLifecycleCallbacksAdapter
import com.talvotix.sdk.utils.Logger

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ForegroundManager(app: Application) : ActivityLifecycleCallbacksAdapter {

    var isInForeground = false
        private set

    /**
     * As a PublishSubject, it gives subscribers only the transitions that happen after they
     * subscribe, not the current state.
     */
    private val isInForegroundChangesSubject: PublishSubject<Boolean> = PublishSubject.create()
    private var startedCounter: Int = 0

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    @Deprecated("Use observeIsInForegroundChanges()",
        ReplaceWith("observeIsInForegroundChanges()"))
    /**
     * Prepends the current state so a subscriber gets a value at once; distinctUntilChanged drops
     * any immediate repeat of it.
     */
    fun observeIsInForeground(): Observable<Boolean> {
        return observeIsInForegroundChanges()
            .startWith(isInForeground)
            .distinctUntilChanged()
    }

    fun observeIsInForegroundChanges(): Observable<Boolean> {
        return isInForegroundChangesSubject
    }

    override fun onActivityStarted(activity: Activity) {
        startedCounter++
        if (startedCounter == 1) {
            Logger.log("App is on foreground")
            updateState(true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCounter--
        if (startedCounter == 0) {
            Logger.log("App is on background")
            updateState(false)
        }
    }

    private fun updateState(isInForeground: Boolean) {
        this.isInForeground = isInForeground
        isInForegroundChangesSubject.onNext(isInForeground)
    }
}

fun ForegroundManager.onForeground(action: () -> Unit) {
    observeIsInForegroundChanges()
        .filter { it }
        .subscribe { action.invoke() }
}

fun ForegroundManager.onBackground(action: () -> Unit) {
    observeIsInForegroundChanges()
        .filter { !it }
        .subscribe { action.invoke() }
}
