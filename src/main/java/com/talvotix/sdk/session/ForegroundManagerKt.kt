package com.talvotix.sdk.session

/**
 * The subscription is never disposed, so the action stays registered for the life of the process.
 */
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
