/*
 * Receives the JSON of one removed offer, as TalvotixManager serialises it.
 */
package com.talvotix.android.plugin

interface OnOfferRemovedCallback {
    fun onRemoved(offer: String)
}
