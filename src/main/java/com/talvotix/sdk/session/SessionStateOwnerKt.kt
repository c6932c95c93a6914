package com.talvotix.sdk.session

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
 * Because startSessionChanges replays its last value, an action registered after a session began
 * runs at once for that session.
 */
fun SessionStateOwner.onSessionStart(action: () -> Unit) {
    observeSessionStartChanges()
        .subscribe { action.invoke() }
}
