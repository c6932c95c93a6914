/*
 * Persists a list of LtoInfo offers as one LtoCacheModel through FileStorage, under the names
 * "campaigns" and "lto"; loading gives an empty list when nothing is stored.
 */
package com.talvotix.sdk.core.lto

import android.content.Context
import com.talvotix.sdk.model.LtoCacheModel
import com.talvotix.sdk.model.LtoInfo
import com.talvotix.sdk.utils.FileStorage

internal class LtoCampaignsStorage(context: Context) : FileStorage(context, "campaigns", "lto") {
    fun loadActiveOffers(): List<LtoInfo> {
        return loadObject(LtoCacheModel::class.java)?.ltoState ?: emptyList()
    }

    fun saveOffers(activeOffers: List<LtoInfo>) {
        saveObject(LtoCacheModel(activeOffers))
    }
}
