/*
 * Reads the stored campaigns context back as a CampaignsContext object through the file storage
 * base class.
 */
package com.talvotix.sdk.core

import android.content.Context

import com.talvotix.sdk.model.CampaignsContext
import com.talvotix.sdk.utils.FileStorage

internal class CampaignsStorage(context: Context) : FileStorage(context, "campaigns", "context") {

    fun loadCampaignsContext() = loadObject(CampaignsContext::class.java)
}
