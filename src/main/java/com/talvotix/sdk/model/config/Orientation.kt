/*
 * Screen orientation values, each carrying a lowercase string form such as "both".
 */
package com.talvotix.sdk.model.config

enum class Orientation(val value: String) {
    BOTH("both"), PORTRAIT("portrait"), LANDSCAPE("landscape"), UNKNOWN("unknown")
}
