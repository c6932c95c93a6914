/*
 * Gives each counter enum entry the string used in its storage key.
 */
package com.talvotix.sdk.counter

internal interface CounterType {
    val key: String
}
