/*
 * Clears the stored auth token each time this broadcast is received. With a null context it
 * returns without doing anything.
 */
package com.talvotix.sdk.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talvotix.sdk.core.GeneralStorage

internal class LocaleChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        val storage = GeneralStorage(context)
        storage.removeAuthToken()
    }
}
