package com.talvotix.sdk.model

/**
 * When the loaded context was built on the server and when it reached the app, in milliseconds.
 */
data class ContextSyncTime(
    val contextBuildTimeMillis: Long,
    val syncTimeMillis: Long
)
