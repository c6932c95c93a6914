package com.talvotix.sdk.core

import com.talvotix.sdk.model.ImpressionSource
import com.talvotix.sdk.model.ImpressionSource.SourceType

/**
 * Placement impressions skip impression limits, while event and trigger impressions are subject to
 * them.
 */
val ImpressionSource.hasImpressionLimits
    get() = when (type) {
        SourceType.EVENT, SourceType.TRIGGER -> true
        SourceType.PLACEMENT -> false
    }
