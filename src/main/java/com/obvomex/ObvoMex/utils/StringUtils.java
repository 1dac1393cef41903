/*
 * Static text helpers with no state of their own, only two constants: a blank check, short number
 * formatting with K/M/B/T suffixes, first-letter capitalisation, finding a YouTube video id in
 * free text, and counting one character.
 */
package com.obvomex.ObvoMex.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    /**
     * The index is how many times the number was divided by 1000. "T" is the last one, so
     * 2,000,000,000,000,000 stays "2000T".
     */
    private static final String[] RELATIVE_NUMBER_SUFFIXES = {"", "K", "M", "B", "T"};
    // youtube.com/watch?v=ID, youtube.com/embed/ID, youtube.com/v/ID, youtu.be/ID
    private static final Pattern YOUTUBE_PATTERN = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:\\S*?&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})",
            Pattern.CASE_INSENSITIVE);

    private StringUtils() {
    }

    /**
     * @return true when the value is null, empty or only whitespace
     */
    public static boolean isBlank(CharSequence value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /**
     * Formats a number the short way: 999 as "999", 1500 as "1.5K", 2300000 as "2.3M".
     */
    public static String formatRelativeNumber(long number) {
        // A negative number is formatted by its size with a minus in front, so -1500 gives
        // "-1.5K".
        if (number < 0) {
            return "-" + formatRelativeNumber(-number);
        }
        double value = number;
        int suffix = 0;
        // 2,345,678 becomes 2345.678 with suffix 1, then 2.345678 with suffix 2, and the loop
        // stops below 1000, giving "2.3M".
        while (value >= 1000 && suffix < RELATIVE_NUMBER_SUFFIXES.length - 1) {
            value /= 1000;
            suffix++;
        }
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounding DOWN cuts off the extra digits, so 1999 gives "1.9K", never "2K". Locale.US
        // keeps the decimal mark a dot on any device.
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(value) + RELATIVE_NUMBER_SUFFIXES[suffix];
    }

    public static String capitalizeFirstLetter(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * @return the id of the first YouTube video linked in the text, or null
     */
    public static String tryFetchYoutube(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_PATTERN.matcher(text);
        // Only the first link found counts. Group 1 is just the 11-character id, with no host or
        // query.
        return matcher.find() ? matcher.group(1) : null;
    }

    public static int countOccurrencesOf(String value, char character) {
        if (value == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }
}
