package com.quabelix.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** Conversions between local date-times and epoch milliseconds in the system time zone. */
public final class DateUtils {

    private DateUtils() {
    }

    /** Returns the epoch milliseconds of the date-time taken in the system time zone. */
    public static long toEpoch(LocalDateTime dateTime) {
        return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Returns the date-time in the system time zone of the epoch milliseconds. */
    public static LocalDateTime toDateTime(long epochMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault());
    }
}
