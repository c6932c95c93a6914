package com.talvotix.sdk.session

/**
 * True only for zero, so a session counter that has never been increased counts as empty.
 */
fun Int.isEmpty() = this == 0
