/*
 * Counts sessions in GeneralStorage, both overall and per app version, and publishes the new
 * overall count after each increment. Nothing is counted until start() is called: the constructor
 * combines session-start events with a one-shot start signal, and each combined emission
 * increments both counters.
 */
package com.talvotix.sdk.session

import com.talvotix.sdk.core.GeneralStorage

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Counting user sessions for actual app install
 */
internal class SessionCounter(private val storage: GeneralStorage) {

    val globalCounter get() = storage.globalSessionCounter
    val versionSpecificCounter get() = storage.sessionsPerVersion

    private val globalSessionChangeSubject: Subject<Int> = PublishSubject.create()
    private var startSubject: PublishSubject<Boolean> = PublishSubject.create()
    private var isStarted = false

    init {
        init()
    }

    private fun init() {
        // Session starts come from a BehaviorSubject that replays the latest one, so a session
        // begun before start() still counts once when start() fires; after that, each new session
        // start adds one.
        Observables.combineLatest(
            SessionStateOwner.observeSessionStartChanges(),
            startSubject
        )
            .subscribe {
                increaseSession()
            }
    }

    fun start() {
        if (isStarted) {
            return
        }
        isStarted = true
        startSubject.onNext(true)
    }

    fun observeSessionChanged(): Observable<Int> {
        return globalSessionChangeSubject
    }

    private fun increaseSession() {
        if (isStarted) {
            storage.globalSessionCounter += 1
            storage.sessionsPerVersion += 1
            globalSessionChangeSubject.onNext(storage.globalSessionCounter)
        }
    }

}

fun Int.isEmpty() = this == 0
