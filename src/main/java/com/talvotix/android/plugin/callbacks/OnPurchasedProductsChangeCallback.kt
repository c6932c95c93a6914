package com.talvotix.android.plugin.callbacks

/**
 * Called when adservice products purchase status has been changed:
 *
 * */
interface OnPurchasedProductsChangeCallback {

    /**
     * Called when adservice products purchase status has been changed:
     *
     * */
    fun onChange()
}
