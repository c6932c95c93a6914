/*
 * Two attribution provider choices, named by the constants below.
 */
package com.talvotix.sdk.model.config

enum class MediationModel {
    APPSFLYER,
    ADJUST
}
