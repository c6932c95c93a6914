/*
 * Pairs a model name string with an untyped list of objects.
 */
package com.talvotix.sdk.network.model

internal data class StoreParams(
    val model : String ,
    val objects: List<Any>
)
