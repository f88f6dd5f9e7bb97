package com.quabelix.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** String helpers: blank checks, splitting and joining, substrings around a separator. */
public final class StringUtils {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

    private static final Comparator<String> NUMBER_AWARE_COMPARATOR = StringUtils::compareNumberAware;

    private StringUtils() {
    }

    /** Removes the last character of the builder; does nothing when it is empty. */
    public static void deleteLastChar(StringBuilder builder) {
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
    }

    /** Returns true when the text is null, empty or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    /** Returns true when the text holds at least one character that is not white space. */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /** Returns the elements separated by the separator: the inverse of {@link #split}. */
    public static String join(List<String> elements, char separator) {
        return String.join(String.valueOf(separator), elements);
    }

    /**
     * Splits the text at each separator, keeping empty parts; null or "" gives an empty list.
     */
    public static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return parts;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) != -1) {
            parts.add(text.substring(start, index));
            start = index + 1;
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** Returns the text without its accents and other combining marks ("Ça été" gives "Ca ete"). */
    public static String removeDiacritics(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        String stripped = COMBINING_MARKS.matcher(decomposed).replaceAll("");
        // Recomposes what NFD split apart without a mark, such as Hangul syllables.
        return Normalizer.normalize(stripped, Normalizer.Form.NFC);
    }

    /** Returns true when the text starts with one of the prefixes. */
    public static boolean startsWithAny(String text, String[] prefixes) {
        if (text == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Returns the text after the first separator, or "" when the separator is missing. */
    public static String stringAfter(String text, String separator) {
        return stringAfter(text, separator, false);
    }

    /**
     * Returns the text after the first separator; when it is missing, the whole text if
     * {@code wholeWhenMissing}, else "".
     */
    public static String stringAfter(String text, String separator, boolean wholeWhenMissing) {
        int index = text.indexOf(separator);
        if (index == -1) {
            return wholeWhenMissing ? text : "";
        }
        return text.substring(index + separator.length());
    }

    /**
     * Returns the text after the last separator; when it is missing, the whole text if
     * {@code wholeWhenMissing}, else "".
     */
    public static String stringAfterLast(String text, String separator, boolean wholeWhenMissing) {
        int index = text.lastIndexOf(separator);
        if (index == -1) {
            return wholeWhenMissing ? text : "";
        }
        return text.substring(index + separator.length());
    }

    /**
     * Returns the text before the first separator; when it is missing, the whole text if
     * {@code wholeWhenMissing}, else "".
     */
    public static String stringBefore(String text, String separator, boolean wholeWhenMissing) {
        int index = text.indexOf(separator);
        if (index == -1) {
            return wholeWhenMissing ? text : "";
        }
        return text.substring(0, index);
    }

    /**
     * Returns the text before the last separator; when it is missing, the whole text if
     * {@code wholeWhenMissing}, else "".
     */
    public static String stringBeforeLast(String text, String separator, boolean wholeWhenMissing) {
        int index = text.lastIndexOf(separator);
        if (index == -1) {
            return wholeWhenMissing ? text : "";
        }
        return text.substring(0, index);
    }

    /**
     * Returns a comparator that orders texts character by character but compares runs of digits
     * by their numeric value, so "a2" comes before "a10".
     */
    public static Comparator<String> stringComparator() {
        return NUMBER_AWARE_COMPARATOR;
    }

    /**
     * Reads "Panel=Codec,Operation=URL,Type=Encode" with ',' as separator into an ordered map;
     * each pair is split at its first '=' and a pair without one maps to "".
     */
    public static Map<String, String> toMap(String text, char separator) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : split(text, separator)) {
            if (pair.isEmpty()) {
                continue;
            }
            map.put(stringBefore(pair, "=", true), stringAfter(pair, "="));
        }
        return map;
    }

    private static int compareNumberAware(String first, String second) {
        int i = 0;
        int j = 0;
        while (i < first.length() && j < second.length()) {
            char c1 = first.charAt(i);
            char c2 = second.charAt(j);
            if (isDigit(c1) && isDigit(c2)) {
                int end1 = endOfDigits(first, i);
                int end2 = endOfDigits(second, j);
                int result = compareDigitRuns(first.substring(i, end1), second.substring(j, end2));
                if (result != 0) {
                    return result;
                }
                i = end1;
                j = end2;
            } else {
                if (c1 != c2) {
                    return Character.compare(c1, c2);
                }
                i++;
                j++;
            }
        }
        if (i < first.length()) {
            return 1;
        }
        if (j < second.length()) {
            return -1;
        }
        // Equal as numbers, e.g. "a02" and "a2": plain order keeps distinct texts apart.
        return first.compareTo(second);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static int endOfDigits(String text, int start) {
        int end = start;
        while (end < text.length() && isDigit(text.charAt(end))) {
            end++;
        }
        return end;
    }

    private static int compareDigitRuns(String run1, String run2) {
        String number1 = stripLeadingZeros(run1);
        String number2 = stripLeadingZeros(run2);
        if (number1.length() != number2.length()) {
            return number1.length() < number2.length() ? -1 : 1;
        }
        return number1.compareTo(number2);
    }

    private static String stripLeadingZeros(String run) {
        int start = 0;
        while (start < run.length() - 1 && run.charAt(start) == '0') {
            start++;
        }
        return run.substring(start);
    }
}
