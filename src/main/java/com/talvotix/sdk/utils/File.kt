/*
 * String constants giving the file name used for each kind of stored record.
 */
package com.talvotix.sdk.utils

internal object File {
    const val lto = "lto"
    const val purchases = "purchase_records"
    const val rates = "currency_rates"
    const val events = "analytics_events"
    const val context = "context"
}
