package com.talvotix.sdk.analytics.events

/**
 * Base interface for all analytics event models.
 */
interface EventModel
