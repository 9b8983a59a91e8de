/*
 * Converts between strings and Dates using four lazily created shared SimpleDateFormat instances.
 * There is a date-only and a date-time pair, each in a "yyyy-MM-dd" storage order and a
 * "dd-MM-yyyy" display order. The storage date-time formatter serves both UTC and local work, so
 * every caller sets its zone before use. The display formatters keep the device zone.
 */
package br.com.zenmetor.common.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

private val DATE_FORMATTER: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

private val DISPLAY_DATE_FORMATTER: SimpleDateFormat by lazy {
    SimpleDateFormat(
        "dd-MM-yyyy",
        Locale.getDefault()
    )
}

private val DATE_TIME_FORMATTER: SimpleDateFormat by lazy {
    SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.getDefault()
    )
}

private val DATE_TIME_DISPLAY_FORMATTER: SimpleDateFormat by lazy {
    SimpleDateFormat(
        "dd-MM-yyyy HH:mm:ss",
        Locale.getDefault()
    )
}

val String.dateValue: Date?
    get() {
        return try {
            // SimpleDateFormat is lenient by default, so "2020-13-01" is not rejected and rolls
            // over to 2021-01-01. Only text that cannot be parsed yields null.
            DATE_FORMATTER.parse(this)
        } catch (ex: ParseException) {
            null
        }
    }

val Date.stringValue: String
    get() {
        return DATE_FORMATTER.format(this)
    }

val Date.isExpirationDateValid: Boolean
    get() {
        // The comparison is strict, so a date equal to the current millisecond counts as expired.
        return after(Date())
    }

val Date.displayString: String
    get() {
        return DISPLAY_DATE_FORMATTER.format(this)
    }

/**
 * Sets the shared formatter's zone to UTC; localDate and toLocalDate set it back to the device zone.
 * Throws ParseException on malformed input.
 */
val String.utcDateTimeValue: Date
    get() {
        DATE_TIME_FORMATTER.timeZone = TimeZone.getTimeZone("UTC")
        return DATE_TIME_FORMATTER.parse(this)
    }

val Date.localDate: String
    get() {
        DATE_TIME_FORMATTER.timeZone = TimeZone.getDefault()
        return DATE_TIME_FORMATTER.format(this)
    }

val String.toLocalDate: Date?
    get() {
        return try {
            // Resetting the zone here keeps an earlier utcDateTimeValue call from making this
            // parse read the text as UTC.
            DATE_TIME_FORMATTER.timeZone = TimeZone.getDefault()
            DATE_TIME_FORMATTER.parse(this)
        } catch (ex: Exception) {
            null
        }
    }

val Date.differenceBetweenNow: Long
    get() {
        // The absolute value makes past and future dates both give a positive millisecond gap.
        return abs(Date().time - this.time)
    }

val Date.dateTimeValue: String
    get() {
        return DATE_TIME_DISPLAY_FORMATTER.format(this)
    }

fun String.utcToLocal(): String {
    // For example, "2020-01-01 12:00:00" on a device set to UTC-3 becomes "01-01-2020 09:00:00".
    // Malformed input throws instead of returning null.
    return utcDateTimeValue.dateTimeValue
}
