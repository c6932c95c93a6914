/*
 * Derives a success flag that is true only when result exactly equals "OK".
 */
@file:JvmName("VerifyPurchaseResponseKt")

package com.talvotix.sdk.network.model

internal val VerifyPurchaseResponse.success: Boolean get() = this.result == "OK"
