/*
 * Bundles application, user and device info with locale values read from Context, and keeps the
 * used default campaign types in GeneralStorage.
 */
package com.talvotix.sdk.core

import android.content.Context
import com.talvotix.sdk.model.config.Application
import com.talvotix.sdk.model.config.Device
import com.talvotix.sdk.model.config.User
import com.talvotix.sdk.utils.extensions.countryCode
import com.talvotix.sdk.utils.extensions.languageWithRegion

internal data class UserConfig(
    private val context: Context,
    private val storage: GeneralStorage,
    val application: Application,
    val user: User,
    var turnOffGeoIP: Boolean?,
) {

    /**
     * Created once at construction, whereas country and language are read from Context again on
     * each access.
     */
    val device = Device(context)

    val country: String
        get() = context.countryCode

    val language: String
        get() = context.languageWithRegion

    val usedDefaultCampaignTypes: Set<String>
        get() = storage.usedDefaultCampaignTypes

    fun addUsedDefaultCampaignType(type: String) {
        // Copies the stored set, adds the type and writes the whole set back; a duplicate rewrites
        // the same set.
        val newSet = HashSet(usedDefaultCampaignTypes)
        newSet.add(type)
        storage.usedDefaultCampaignTypes = newSet
    }

    fun resetUsedDefaultCampaignTypes() {
        storage.usedDefaultCampaignTypes = setOf()
    }

}
