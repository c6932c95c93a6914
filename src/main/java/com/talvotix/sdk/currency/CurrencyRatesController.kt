/*
 * Converts an amount in a given currency by dividing it by that currency's rate, with rate strings
 * gathered from a bundled asset file, a cached file and a remote JSON download. init starts all
 * three loads on the io scheduler and applies each result on the main thread, so exchange finds no
 * rate until those callbacks have run. Remote rates replace the current map and are cached with
 * their ETag. Cached rates fill the current map only while it is still empty. Asset rates sit in a
 * separate default map, consulted when a currency is missing from the current one.
 */
package com.talvotix.sdk.currency

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.talvotix.sdk.core.GeneralStorage
import com.talvotix.sdk.utils.JsonFacade
import com.talvotix.sdk.utils.Logger
import com.talvotix.sdk.utils.extensions.loadStringFromFile
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.TreeMap
import okhttp3.OkHttpClient
import okhttp3.Request

internal class CurrencyRatesController(
    private val context: Context,
    private val httpClient: OkHttpClient,
    private val prefs: GeneralStorage,
    private val isEnabled: Boolean,
    private val defaultFilePath: String?
) {
    /**
     * Both maps compare currency codes without regard to case, so "usd" and "USD" find the same
     * rate.
     */
    private val currentRatesMap = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
    private val defaultRatesMap = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)

    private val storage: CurrencyRatesStorage by lazy {
        CurrencyRatesStorage(context)
    }

    // Public api

    fun init() {
        // When disabled nothing loads, so exchange finds no rate and returns null for every
        // currency.
        if (!isEnabled) return
        // The three loads run concurrently; the empty-map check in setupCachedRates keeps cached
        // rates from overwriting remote ones that arrive first.
        setupCachedRates()
        setupDefaultRates()
        loadRemoteRates()
    }

    fun exchange(currency: String, value: Double): Double? {
        // A current rate wins over a default one for the same currency.
        val rate = currentRatesMap[currency] ?: defaultRatesMap[currency]
        if (rate != null) {
            Logger.log("Currency rate for $currency is $rate")
            try {
                val rateDouble = rate.toDouble()
                // Zero or negative rates are refused, which also keeps the division from giving
                // infinity or a sign flip.
                if (rateDouble <= 0) {
                    Logger.logError("Currency rate for $currency has incorrect value: $rateDouble")
                } else {
                    // A rate of "4" turns 10.0 into 2.5.
                    return value / rateDouble
                }
            } catch (e: NumberFormatException) {
                Logger.logError("Currency rate for $currency has incorrect number format: $rate}")
            }
        } else {
            Logger.logError("Can't find currency rate for $currency")
        }
        // Null covers a missing, unparsable or non-positive rate.
        return null
    }

    // Internal

    private fun setupDefaultRates() {
        // With no asset path the default map stays empty.
        val filePath = defaultFilePath ?: return

        // A missing or unparsable asset gives an empty map, which clears the defaults when
        // applied.
        Single.fromCallable {
            val loadedString = context.assets.loadStringFromFile(filePath)
            // Try parse
            loadedString?.let {
                parseRates(it)?.let { newRates ->
                    return@fromCallable newRates
                }
            }

            // Error
            return@fromCallable mapOf<String, String>()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    defaultRatesMap.clear()
                    defaultRatesMap.putAll(it)
                })
    }

    private fun setupCachedRates() {
        Single.fromCallable {
            storage.loadData()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    // apply cached data only if nothing was loaded into memory yet
                    if (it.isNotEmpty() && currentRatesMap.isEmpty()) {
                        currentRatesMap.putAll(it)
                    }
                })
    }

    private fun loadRemoteRates() {
        // Any download failure becomes an empty map, which the callback ignores, leaving the
        // current rates unchanged.
        Single.fromCallable {
            downloadRemoteData() ?: mapOf<String, String>()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    // apply data from remote to in memory cache
                    if (it.isNotEmpty()) {
                        // Clearing first drops currencies that the new download no longer lists.
                        currentRatesMap.clear()
                        currentRatesMap.putAll(it)
                    }
                })
    }

    /**
     * Runs blocking on the io thread it is called from; returns rates only after a successful
     * response with a non-empty parsed body, after saving them to the file cache.
     */
    private fun downloadRemoteData(): Map<String, String>? {
        try {
            // We are saving etag to define should we reload file or not.
            val oldETag = prefs.currencyRatesEtag

            // With no saved ETag the If-None-Match header is sent with an empty value.
            val newRequest = Request.Builder()
                .url(REMOTE_RATES_URL)
                .addHeader("If-None-Match", oldETag ?: "")
                .addHeader("Cache-Control", "no-store")

            val response = httpClient.newCall(newRequest.build()).execute()
            // A 304 or an error status returns null, so the in-memory rates and the file cache stay
            // as they are.
            if (!response.isSuccessful) {
                response.close()
                return null
            }

            // Get data
            val stream = response.body?.byteStream() ?: return null
            // use closes the reader and with it the response body stream.
            val loadedString = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }

            val newRates = parseRates(loadedString)
            // A body that does not parse gives no rates, and keeps the saved ones and the old ETag.
            if (newRates.isEmpty()) return null
            // The cache is written before the ETag, so if saving throws, the catch below leaves
            // the old ETag in place.
            storage.saveObject(newRates)
            // A response without an ETag header stores null, so the next request sends an empty
            // If-None-Match.
            prefs.currencyRatesEtag = response.header("ETag")
            return newRates
        } catch (ex: Throwable) {
            // Network, I/O and storage errors all end here and yield null.
            Logger.logError("Error while download remote currency file.", ex)
        }
        return null
    }

    /**
     * Turns a JSON object of currency codes to rate strings into a map; bad JSON or a null parse
     * result gives an empty map, never null.
     */
    private fun parseRates(jsonText: String): Map<String, String> {
        try {
            val newRatesType = object : TypeToken<Map<String, String>>() {}.type
            val newRates = JsonFacade.fromJson<Map<String, String>>(jsonText, newRatesType)
            return newRates ?: emptyMap()
        } catch (ex: Exception) {
            Logger.logError("Can't parse currency rates: $jsonText", ex)
            return emptyMap()
        }
    }

    // region internal constants

    companion object {
        private const val REMOTE_RATES_URL =
            "https://rates-cdn.example/media/remote-constant/currency-rates.json"
    }

    // endregion
}
