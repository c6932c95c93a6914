/*
 * Current wall-clock time in milliseconds, widened from Long to Double.
 */
package com.talvotix.sdk.utils.extensions

fun getCurrentTimeIntervalMillis(): Double = System.currentTimeMillis().toFloatingMillis

val Long.toFloatingMillis: Double
    get() = toDouble()
