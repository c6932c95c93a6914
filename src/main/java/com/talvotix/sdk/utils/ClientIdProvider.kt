/*
 * Gives the app a persistent client id, generating a random UUID only when storage holds an empty
 * one.
 */
package com.talvotix.sdk.utils

import com.talvotix.sdk.core.GeneralStorage
import java.util.UUID

internal class ClientIdProvider(private val storage: GeneralStorage) {

    init {
        if (storage.clientId.isEmpty()) {
            storage.clientId = UUID.randomUUID().toString()
        }
    }

    fun getClientId(): String = storage.clientId
}
