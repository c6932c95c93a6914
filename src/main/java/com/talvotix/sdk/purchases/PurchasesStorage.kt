/*
 * Stores purchase records as a list in the file-backed purchases store.
 */
package com.talvotix.sdk.purchases

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.talvotix.sdk.utils.FileStorage
import com.talvotix.sdk.utils.JsonFacade

internal class PurchasesStorage(context: Context) :
    FileStorage(context, "purchases", "purchase_records") {

    fun loadRecords(): List<PurchaseRecord> {
        val type = object : TypeToken<List<PurchaseRecord>>() {}.type
        // The TypeToken keeps the element type so Gson builds PurchaseRecord objects. No stored
        // data gives an empty list.
        return load()?.let { JsonFacade.fromJson<List<PurchaseRecord>>(it, type) } ?: emptyList()
    }

    fun saveRecords(records: List<PurchaseRecord>) {
        saveList(records, PurchaseRecord::class.java)
    }
}
