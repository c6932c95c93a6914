/*
 * Declares the read side of a feature flag store: typed lookups by key, whole maps of resolved and
 * default values, and a stream that signals updates.
 */
package com.talvotix.sdk.features

import io.reactivex.Observable

interface Features {
    fun observeUpdate(): Observable<Unit>

    fun getBoolean(key: String): Boolean
    fun getString(key: String): String
    fun getDouble(key: String): Double
    fun getLong(key: String): Long
    fun getCustom(key: String): Map<String, Any>

    fun <T : Any> getCustomObject(key: String, objectClass: Class<T>): T?
    fun getCustomJsonData(key: String): String

    fun getAllFeatures(): Map<String, Any>
    fun getAllDefaultFeatures(): Map<String, Any>
}
