/*
 * String constants naming the storage subdirectories for each kind of data.
 */
package com.talvotix.sdk.utils

internal object Directory {
    const val campaigns = "campaigns"
    const val purchases = "purchases"
    const val rates = "rates"
    const val analytics = "analytics"
}
