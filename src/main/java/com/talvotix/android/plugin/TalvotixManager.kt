package com.talvotix.android.plugin

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talvotix.sdk.utils.Logger

/**
 * Returns null instead of throwing on malformed json; the raw string is logged.
 */
internal fun Gson.parseMapFromString(json: String): Map<String, Any>? {
    return try {
        return fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    }catch (ex: Exception){
        Logger.logError("Can't parse map from json string: $json", ex)
        return null
    }
}

/**
 * Reified T keeps the element type in the TypeToken for Gson; failures give null.
 */
private inline fun <reified T> Gson.parseArray(json: String): List<T>? {
    return try {
        return fromJson(json, object : TypeToken<List<T>>() {}.type)
    }catch (ex: Exception){
        Logger.logError("Can't parse list of objects from json string: $json", ex)
        return null
    }
}

/**
 * A null map serialises as "{}" rather than "null".
 */
internal fun Map<String, Any>?.getJsonString(): String {
    if (this == null) return "{}"
    return Gson().toJson(this)
}

/**
 * Any parse failure is logged and yields null.
 */
internal fun <T> Gson.parseJsonString(jsonString: String, classOfT: Class<T>): T? {
    return try {
        return fromJson(jsonString, classOfT)
    }catch (ex: Exception){
        Logger.logError("Can't parse json string: $jsonString", ex)
        return null
    }
}

internal fun List<Any>.getJsonString(): String {
    return Gson().toJson(this)
}

private val Application.currentOrientation: Int
    get() = resources.configuration.orientation
