/*
 * Creates the shared ForegroundManager and SessionTracker on the first init call only; later calls
 * do nothing, and reading either property before init throws.
 */
package com.talvotix.sdk.session

import android.app.Application

import java.util.concurrent.atomic.AtomicBoolean

object CoreULove {

    private val isInitialized = AtomicBoolean(false)
    lateinit var foregroundManager: ForegroundManager
        private set
    lateinit var sessionTracker: SessionTracker
        private set

    fun init(app: Application) {
        if (!isInitialized.getAndSet(true)) {
            foregroundManager = ForegroundManager(app)
            sessionTracker = SessionTracker(app)
        }
    }
}
