/*
 * Receives the JSON of one added offer, as TalvotixManager serialises it.
 */
package com.talvotix.android.plugin

interface OnOfferAddedCallback {
    fun onAdded(offer: String)
}
