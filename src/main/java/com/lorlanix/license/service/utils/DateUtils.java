package com.lorlanix.license.service.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * A fixed English locale keeps month and day names in patterns independent of the JVM default
     * locale.
     */
    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /**
     * Parses a date string using the specified date format pattern.
     * 
     * @param date The date string to be parsed.
     * @param pattern The date format pattern used to parse the date string.
     * @return A Date object representing the parsed date.
     * @throws ParseException If the date string cannot be parsed according to the specified pattern.
     */
    public static Date parseDate(final String date, final String pattern) throws ParseException {
        // A new formatter is created per call because SimpleDateFormat keeps mutable state and is
        // not thread-safe. Parsing uses the JVM default time zone.
        final DateFormat df = new SimpleDateFormat(pattern, DEFAULT_LOCALE);
        return df.parse(date);
    }

    /**
     * Formats a date based on the specified pattern or date format.
     *
     * @param date The date to format.
     * @param pattern The pattern to use for formatting the date.
     * @return The formatted date as a string.
     */
    public static String formatDate(final Date date, final String pattern) {
        final DateFormat df = new SimpleDateFormat(pattern, DEFAULT_LOCALE);
        return df.format(date);
    }

}
