@file:JvmName("ActivationPeriodKt")

package com.talvotix.sdk.model.internal

import java.util.Calendar

/**
 * Null only if Calendar returns a value outside SUNDAY..SATURDAY.
 */
internal val currentDayOfWeek: WeekDay?
    get() =
        when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> WeekDay.SUNDAY
            Calendar.MONDAY -> WeekDay.MONDAY
            Calendar.TUESDAY -> WeekDay.TUESDAY
            Calendar.WEDNESDAY -> WeekDay.WEDNESDAY
            Calendar.THURSDAY -> WeekDay.THURSDAY
            Calendar.FRIDAY -> WeekDay.FRIDAY
            Calendar.SATURDAY -> WeekDay.SATURDAY
            else -> {
                null
            }
        }

// Matches Calendar.DAY_OF_WEEK values
internal val WeekDay.dayIndex: Int
    get() = when (this) {
        // Values must stay equal to Calendar.DAY_OF_WEEK, since they are passed to Calendar.set.
        WeekDay.SUNDAY -> 1
        WeekDay.MONDAY -> 2
        WeekDay.TUESDAY -> 3
        WeekDay.WEDNESDAY -> 4
        WeekDay.THURSDAY -> 5
        WeekDay.FRIDAY -> 6
        WeekDay.SATURDAY -> 7
    }
