/*
 * Reads the currency rate cache that FileStorage keeps under these names and parses it as a JSON
 * object of string rates.
 */
package com.talvotix.sdk.currency

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.talvotix.sdk.utils.FileStorage
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger

internal class CurrencyRatesStorage(context: Context) : FileStorage(context, "rates", "currency_rates") {

    fun loadData(): Map<String, String> {
        val loadedString = load()
        // No saved file or an empty one gives an empty map, the same as a parse failure, so
        // callers see both as no cache.
        if (loadedString.isNullOrEmpty()) {
            return emptyMap()
        }

        return try {
            val newRatesType = object : TypeToken<Map<String, String>>() {}.type
            val newRates = JsonFacade.fromJson<Map<String, String>>(loadedString, newRatesType)
            newRates ?: emptyMap()
        } catch (ex: Exception) {
            Logger.logError("Can't parse currency rates: $loadedString", ex)
            emptyMap()
        }
    }
}
