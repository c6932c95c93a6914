package com.talvotix.sdk

/**
 * @see [TalvotixInfo]
 */
typealias ITalvotixInfo = TalvotixInfo
