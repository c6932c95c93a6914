/*
 * Receives the JSON of one updated offer, as TalvotixManager serialises it.
 */
package com.talvotix.android.plugin

interface OnOfferUpdatedCallback {
    fun onUpdated(offer: String)
}
