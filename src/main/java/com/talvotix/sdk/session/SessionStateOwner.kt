/*
 * Exposes app-wide foreground state and session-start events as observable streams. init wires
 * CoreULove's ForegroundManager and SessionTracker into two BehaviorSubjects, so subscribers can
 * attach before or after init and still get the latest value. The extension functions attach a
 * callback to those streams.
 */
package com.talvotix.sdk.session

import android.app.Application

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.atomic.AtomicBoolean

object SessionStateOwner {

    internal val foregroundStateChanges: BehaviorSubject<Boolean> = BehaviorSubject.create()
    internal val startSessionChanges: Subject<Unit> = BehaviorSubject.create()

    private val isInitialized = AtomicBoolean(false)

    fun observeSessionStartChanges(): Observable<Unit> {
        return startSessionChanges
    }

    fun observeForegroundStateChanges(): Observable<Boolean> {
        return foregroundStateChanges
    }

    /**
     * Only the first call subscribes; repeated subscriptions would forward every event more than
     * once.
     */
    fun init(app: Application) {
        if (!isInitialized.getAndSet(true)) {
            CoreULove.init(app)

            CoreULove.foregroundManager.observeIsInForegroundChanges()
                .subscribe {
                    foregroundStateChanges.onNext(it)
                }

            CoreULove.sessionTracker.observeSessionStart()
                .subscribe {
                    startSessionChanges.onNext(Unit)
                }
        }
    }

    /**
     * Requires init first, because sessionTracker is lateinit and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun updateSessionInterval(millis: Long) {
        CoreULove.sessionTracker.setInterval(millis)
    }
}

fun SessionStateOwner.onForeground(action: () -> Unit) {
    observeForegroundStateChanges()
        .filter { it }
        .subscribe { action.invoke() }
}

fun SessionStateOwner.onBackground(action: () -> Unit) {
    observeForegroundStateChanges()
        .filter { !it }
        .subscribe { action.invoke() }
}

/**
 * Since the source replays its latest value, the action runs at once if a session has already
 * started, then on each later one.
 */
fun SessionStateOwner.onSessionStart(action: () -> Unit) {
    observeSessionStartChanges()
        .subscribe { action.invoke() }
}
