/*
 * Pushes each set value to current subscribers only. Nothing is retained, so late subscribers
 * never see earlier values.
 */
package com.talvotix.sdk.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

internal class ReactiveProperty<T : Any> {

    private val subject: PublishSubject<T> = PublishSubject.create()

    fun setValue(value: T) {
        subject.onNext(value)
    }

    fun observe(): Observable<T> {
        return subject.hide()
    }
}
