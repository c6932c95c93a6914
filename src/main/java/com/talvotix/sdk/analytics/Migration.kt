/*
 * Moves events left in the older AnalyticsStorage into the per-type handlers. The whole store is
 * loaded on an IO thread. Then, on the main thread, each handler gets the events saved under its
 * type key through handleEvents, which queues, saves and syncs them. After that the old storage is
 * cleared.
 */
package com.talvotix.sdk.analytics

import android.content.Context
import com.talvotix.sdk.analytics.events.EventModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

internal class Migration(
    private val context: Context,
    private val eventHandlers: HashMap<EventType, EventHandler<*>>
) {

    private val storage: AnalyticsStorage by lazy {
        AnalyticsStorage(context)
    }

    fun migrate() {
        Single.fromCallable { storage.loadUnsentEvent() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = { eventsMap ->
                eventHandlers.forEach {
                    val modelType = it.key
                    val eventHandler = it.value
                    val eventsByModel = eventsMap.eventsByModel(modelType.key)
                    // Types with nothing stored are skipped.
                    if (eventsByModel.isNullOrEmpty()) return@forEach
                    // The map holds star-projected handlers, so the cast is what lets the loaded
                    // list be passed to handleEvents.
                    if (eventHandler is EventHandler<*>) {
                        (eventHandler as EventHandler<EventModel>).handleEvents(eventsByModel)
                    }
                }
                storage.reset()
            })
    }
}
