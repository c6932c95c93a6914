/*
 * Holds a weekly activation window, deserialized with Gson, that runs from a start weekday and
 * HH:mm:ss time to an end weekday and time. periodDays expands the two weekdays into the covered
 * days. startTimeMillis uses that set and the current clock to pick the last or next start, and
 * endTimeMillis picks the next end. Both pass a shifted copy of now to adjustDateTime, which sets
 * the time of day.
 */
package com.talvotix.sdk.model.internal

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

internal data class ActivationPeriod(
    @SerializedName("start_weekday")
    var startDay: WeekDay,
    @SerializedName("start_time")
    var startTime: String,
    @SerializedName("end_weekday")
    var endDay: WeekDay,
    @SerializedName("end_time")
    var endTime: String,
    @SerializedName("is_force_stop")
    var forceStop: Boolean? = false,
    @SerializedName("activation_period_limit")
    var activationLimit: Int? = null
) {
    // Days covered by the period; wraps around the week when endDay comes before startDay
    internal val periodDays: Set<WeekDay>
        get() = WeekDay.entries.filter { weekDay ->
            if (this.endDay.dayIndex >= this.startDay.dayIndex) {
                // Same-week case: start MONDAY (2) and end WEDNESDAY (4) keep indexes 2 through 4.
                weekDay.dayIndex >= this.startDay.dayIndex && weekDay.dayIndex <= this.endDay.dayIndex
            } else {
                // Wrapping case: start FRIDAY (6) and end MONDAY (2) keep indexes 6, 7, 1 and 2.
                weekDay.dayIndex >= this.startDay.dayIndex || weekDay.dayIndex <= this.endDay.dayIndex
            }
        }.toSet()

    val startTimeMillis: Long
        get() {
            val todayCalendar = Calendar.getInstance()
            // Only the weekday is set, so the comparisons below use today's time of day.
            val periodCalendar = (todayCalendar.clone() as Calendar).apply {
                set(Calendar.DAY_OF_WEEK, startDay.dayIndex)
            }
            when {
                // Inside the window, a start later than now moves back a week; outside it, an
                // earlier start moves forward. A null currentDayOfWeek falls to the else branch.
                periodDays.contains(currentDayOfWeek) -> if (periodCalendar.timeInMillis > todayCalendar.timeInMillis) {
                    periodCalendar.add(Calendar.DAY_OF_WEEK, -7)
                }
                else -> if (periodCalendar.timeInMillis < todayCalendar.timeInMillis) {
                    periodCalendar.add(Calendar.DAY_OF_WEEK, 7)
                }
            }
            return adjustDateTime(periodCalendar, startTime).timeInMillis
        }

    val endTimeMillis: Long
        get() {
            val todayCalendar = Calendar.getInstance()
            val periodCalendar = (todayCalendar.clone() as Calendar).apply {
                set(Calendar.DAY_OF_WEEK, endDay.dayIndex)
            }
            // An end weekday earlier than now in this week moves to next week's date.
            if (periodCalendar.timeInMillis < todayCalendar.timeInMillis) {
                periodCalendar.add(Calendar.DAY_OF_WEEK, 7)
            }
            return adjustDateTime(periodCalendar, endTime).timeInMillis
        }

    private fun adjustDateTime(calendar: Calendar, time: String): Calendar {
        // Parsing in UTC makes the parsed epoch millis equal the time since midnight, so
        // "14:30:00" gives 52200 seconds, which is hour 14, minute 30, second 0.
        val sdf = SimpleDateFormat("HH:mm:ss").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val sec = (sdf.parse(time).time / 1000).toInt()
        calendar.apply {
            set(Calendar.HOUR_OF_DAY, sec / 3600)
            set(Calendar.MINUTE, sec % 3600 / 60)
            set(Calendar.SECOND, sec % 60)
        }
        return calendar
    }
}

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
        WeekDay.SUNDAY -> Calendar.SUNDAY
        WeekDay.MONDAY -> Calendar.MONDAY
        WeekDay.TUESDAY -> Calendar.TUESDAY
        WeekDay.WEDNESDAY -> Calendar.WEDNESDAY
        WeekDay.THURSDAY -> Calendar.THURSDAY
        WeekDay.FRIDAY -> Calendar.FRIDAY
        WeekDay.SATURDAY -> Calendar.SATURDAY
    }
